// Stand-in for the platform's finder of entities: queries over the entity type.
package com.elnovio.pl.system.query;

import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.Set;

public class CoreFinderImpl implements CoreFinder<KeyableBean> {
  public static void init() {
    PLDependencies.setCoreFinder(new CoreFinderImpl());
  }

  public IQueryBeanResult baseGetAllInstances(IEntityType type) {
    return new QueryImpl<KeyableBean>(type).getProcessor();
  }

  public ImmutableSet<KeyableBean> baseFindByPublicIds(IEntityType type, Set<String> publicIds) {
    QueryImpl<KeyableBean> query = new QueryImpl<KeyableBean>(type);
    query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(
            ((IEntityTypeInternal) type).getPublicIdProperty(), publicIds.toArray());
    return ImmutableSet.copyOf(query.getProcessor());
  }
}
