/*
 * Runs an SQLCheck's query wrapped in a count and asserts on the result: a null or zero count
 * means passed, any positive count means failed.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.SQLCheck;

import org.junit.Assert;

public class SQLCheckAssertionHelper extends ObjectAssertionHelper<SQLCheck, SQLCheckAssertionHelper> {
  public SQLCheckAssertionHelper(SQLCheck sqlCheck) {
    super(sqlCheck);
  }

  public void passed() {
    Integer count = getSelectCount(value());
    Assert.assertTrue("sql check expected to pass", count == null || count == 0);
  }

  public void failed() {
    Integer count = getSelectCount(value());
    Assert.assertTrue("sql check expected to fail", count != null && count > 0);
  }
  private Integer getSelectCount(SQLCheck sqlCheck) {
    String sql = sqlCheck.getSql();
    // The check's SQL becomes a derived table named tmp, so "select id from t" runs as "SELECT
    // COUNT(*) FROM (select id from t) tmp".
    sql = "SELECT COUNT(*) FROM (" + sql + ") tmp";
    return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
  }
}
