/*
 * Stands in for a remote query executor that has no results. Every fetch returns an empty array
 * whatever the paging and ordering arguments are, and the result count is zero, so callers always
 * see an empty result set.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

class RemoteQueryExecutorMock implements RemoteQueryExecutor
{
  public Bean[] getBeans(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns)
  {
    return new Bean[0];
  }

  public QueryRow[] getQueryRows(int startRow,
                                 int numResultsToReturn,
                                 OrderByColumn[] orderByColumns,
                                 QueryColumnBeanPath[] columns)
  {
    return new QueryRow[0];
  }

  public Key[] getIds(int startRow, int numResultsToReturn, OrderByColumn[] orderByColumns)
  {
    return new Key[0];
  }

  public int getNumResults()
  {
    return 0;
  }
}
