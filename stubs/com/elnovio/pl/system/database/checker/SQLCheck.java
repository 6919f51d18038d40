// Stand-in for the platform's database consistency check: a query that selects the offending rows.
package com.elnovio.pl.system.database.checker;

public class SQLCheck {
  private final String _sql;

  public SQLCheck(String sql) {
    _sql = sql;
  }

  public String getSql() {
    return _sql;
  }
}
