// Stand-in for the platform's query executor of the performance download; a subclass runs the SQL.
package com.elnovio.pl.perfdownload.platform.collector;

import java.util.List;

public abstract class PDQueryExecutor {
  /** Runs the query and hands each row to the handler; returns the number of rows. */
  public long executeQuery(String sql, List<Object> context, PDQueryResultSetHandler resultSetHandler) {
    return executeQueryImpl(sql, context, resultSetHandler);
  }

  public void executeDDL(String sql) {
    executeDDLImpl(sql);
  }

  protected abstract long executeQueryImpl(String sql, List<Object> context, PDQueryResultSetHandler resultSetHandler);

  protected abstract void executeDDLImpl(String sql);
}
