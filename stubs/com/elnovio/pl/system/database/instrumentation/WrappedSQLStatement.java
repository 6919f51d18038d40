// Stand-in for the platform's SQL statement wrapped for instrumentation.
package com.elnovio.pl.system.database.instrumentation;

public interface WrappedSQLStatement {
  String getSql();
}
