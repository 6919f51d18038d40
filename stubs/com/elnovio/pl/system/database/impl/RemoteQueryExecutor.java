// Stand-in for the platform's executer of a query on another server.
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

interface RemoteQueryExecutor {
  Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns);

  QueryRow[] getQueryRows(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns, QueryColumnBeanPath[] columns);

  Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns);

  int getNumResults();
}
