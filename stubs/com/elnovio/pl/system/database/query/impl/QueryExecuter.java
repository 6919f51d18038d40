// Stand-in for the platform's executer of entity queries: it gives the rows of the selected columns.
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;

import java.util.List;

public interface QueryExecuter {
  List executeQuery(Query query, QueryColumnBeanPath[] columns, OrderByColumn[] obColumns, int startRow, int chunkSize);

  int getNumRows(Query query, List<QueryColumnBeanPath> selectColumns);
}
