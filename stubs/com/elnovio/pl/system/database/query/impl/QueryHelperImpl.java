// Stand-in for the platform's query helper: it selects the keys of the entities a query finds through the query
// executer and loads the entities from the entity source.
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

public class QueryHelperImpl implements QueryHelper {
  public static void init() {
    PLDependencies.setQueryHelper(new QueryHelperImpl());
  }

  public List fetchBeansDirectly(Query query, OrderByColumn[] obColumns, int startRow, int chunkSize) {
    List<KeyableBean> beans = new ArrayList<KeyableBean>();
    QueryExecuter executer = DatabaseDependencies.getQueryExecuter();
    if (executer == null) {
      return beans;
    }
    QueryColumnBeanPath idColumn = new QueryColumnBeanPath(KeyableBean.ID_DYNPROP.get(query.getQueryType()));
    for (Object row : executer.executeQuery(query, new QueryColumnBeanPath[]{idColumn}, obColumns, startRow, chunkSize)) {
      KeyableBean bean = DatabaseDependencies.getEntitySource().loadBean((Key) ((Object[]) row)[0]);
      if (bean != null) {
        beans.add(bean);
      }
    }
    return beans;
  }
}
