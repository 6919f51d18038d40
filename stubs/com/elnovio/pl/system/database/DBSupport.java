// Stand-in for the platform's per-database SQL support, with ANSI SQL.
package com.elnovio.pl.system.database;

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

  /** The SQL type of the columns of the data type. */
  public String getSQLType(gw.datatype.IDataType dataType) {
    gw.datatype.IDataType.PersistentDataType type = dataType.asPersistentDataType();
    switch (type.getJdbcType()) {
      case VARCHAR:
        return "VARCHAR(" + type.getLength() + ")";
      case BIT:
        return "BOOLEAN";
      default:
        return type.getJdbcType().name();
    }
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
