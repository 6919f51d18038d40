// Stand-in for the platform's entity query: the entities of a type that pass the restriction of its primary table.
// Its result is read when it is iterated, through the query helper; without one (no database behind the stand-in
// platform) a query finds no entities.
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueryImpl<T> implements Query<T> {
  private final IEntityType _type;
  private final TableObjectImpl _primaryTable;

  public QueryImpl(IEntityType type) {
    _type = type;
    _primaryTable = new TableObjectImpl(type);
  }

  public com.elnovio.pl.system.database.DBQueryProcessor<T> getProcessor() {
    final QueryImpl<T> query = this;
    return new ListQueryProcessor<T>(Collections.<T>emptyList(), _type) {
      @Override
      @SuppressWarnings("unchecked")
      public Iterator<T> iterator() {
        if (PLDependencies.getQueryHelper() == null) {
          return Collections.<T>emptyList().iterator();
        }
        List<T> beans = PLDependencies.getQueryHelper().fetchBeansDirectly(query, new OrderByColumn[0], 0, -1);
        return beans.iterator();
      }

      @Override
      public String toString() {
        return "query of " + _type + " where " + _primaryTable.getRestriction();
      }
    };
  }

  public TableObjectImpl getPrimaryTableObject() {
    return _primaryTable;
  }

  public IEntityType getQueryType() {
    return _type;
  }
}
