// Stand-in for the platform's per-database SQL support, with ANSI SQL.
package com.elnovio.pl.system.database.support;

public class DBSupport {
  public String getNVLExpression(String expression, Object valueIfNull) {
    return "COALESCE(" + expression + ", " + valueIfNull + ")";
  }

  public String getCurrentTimestampExpressionSQL() {
    return "CURRENT_TIMESTAMP";
  }

  /** A query of one row with the value of the expression. */
  public String getSelectConstantFromOneRowSQL(String expression) {
    return "SELECT " + expression;
  }

  public QuerySupport getQuerySupport() {
    return new QuerySupport();
  }

  /** Builds the SQL of queries, in ANSI SQL. */
  public static class QuerySupport {
    public String getSelectLimitedByRowCount(String query, int rowCount) {
      return query + " FETCH FIRST " + rowCount + " ROWS ONLY";
    }
  }
}
