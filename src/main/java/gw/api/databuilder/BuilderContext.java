/*
 * Exposes a parent bean, a bundle, and creation of a bean for an entity type, optionally with a
 * list argument.
 */
package gw.api.databuilder;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.List;

public interface BuilderContext {
  public Bean getParentBean();

  public Bundle getBundle();

  public Bean createBean(IEntityType type);

  public Bean createBean(IEntityType type, List<?> desr);
}
