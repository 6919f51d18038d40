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

  /** Whether the query has its own select clause (else it starts at its from clause). */
  public boolean includesSelectClause() {
    return _sql.trim().regionMatches(true, 0, "select", 0, "select".length());
  }
}
