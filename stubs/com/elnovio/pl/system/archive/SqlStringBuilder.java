// Stand-in for the platform's builder of SQL text.
package com.elnovio.pl.system.archive;

public class SqlStringBuilder {
  private final StringBuilder _sql = new StringBuilder();

  public SqlStringBuilder append(String sql) {
    _sql.append(sql);
    return this;
  }

  @Override
  public String toString() {
    return _sql.toString();
  }
}
