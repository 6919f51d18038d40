// Stand-in for the platform's SQL function given by an expression over its numbered columns.
package com.elnovio.commons.system.database;

public interface ExpressionBasedSQLFunction extends SQLFunction {
  String getExpression();
}
