// Stand-in for the platform's finder of entities by public id in the database.
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.KeyableBean;

import gw.entity.IEntityType;

public class PublicIdFinderImpl implements PublicIdFinder {
  public KeyableBean findByPublicId(IEntityType type, String publicId) {
    QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);
    query.getPrimaryTableObject().getRestriction().compareEquals(KeyableBean.PUBLICID_DYNPROP.get(type), publicId, false);
    return query.getProcessor().getFirstResult();
  }
}
