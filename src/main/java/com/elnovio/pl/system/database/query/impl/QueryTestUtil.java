package com.elnovio.pl.system.database.query.impl;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bean;

/**
 * Static utility methods for writing unit tests for queries.
 */
@SuppressWarnings("UnusedDeclaration")
public final class QueryTestUtil
{
  private QueryTestUtil()
  {
  }

  /**
   * Sets the cache control directly on the query result.
   */
  public static <T extends Bean> void setCacheControl(final IQueryBeanResult<T> q, final BeanCacheControl cacheControl)
  {
    q.setCacheControl(cacheControl);
  }
}
