// Stand-in for the platform's finder of entities by public id among the entities of a bundle.
package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.Collection;

public class BundlePublicIdFinder implements PublicIdFinder {
  private final Bundle _bundle;

  public BundlePublicIdFinder(Bundle bundle) {
    _bundle = bundle;
  }

  public Bundle getBundle() {
    return _bundle;
  }

  /** The entities searched: by default the new ones of the bundle. */
  protected Collection getBeansFromBundle() {
    return _bundle.getInsertedBeans();
  }

  public KeyableBean findByPublicId(IEntityType type, String publicId) {
    for (Object o : getBeansFromBundle()) {
      KeyableBean bean = (KeyableBean) o;
      if (bean.getIntrinsicType().equals(type) && publicId.equals(bean.getPublicID())) {
        return bean;
      }
    }
    return null;
  }
}
