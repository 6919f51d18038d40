/*
 * Runs raw SQL once at construction and exposes the rows as a list assertion whose failure
 * descriptions begin with the SQL text.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.util.Collection;
import java.util.List;

public class SqlAssertionHelper extends ListAssertionHelper<Object[]> {
  private String _sql;

  public SqlAssertionHelper(String sql, Class<?>[] columnTypes) {
    super(execute(sql, columnTypes));
    _sql = sql;
  }

  /**
   * Static because it runs inside the super constructor call, before _sql is set; columnTypes is
   * handed straight to the accessor's read.
   */
  private static List<Object[]> execute(String sql, Class<?>[] columnTypes) {
    return DatabaseDependencies.getDatabaseAccessor().read(columnTypes, sql);
  }

  @Override
  public StringBuilder describe(StringBuilder buffer, Collection<? extends Object[]> collection) {
    buffer = buffer.append("sql: ").append(_sql);
    return super.describe(buffer, collection);
  }
}
