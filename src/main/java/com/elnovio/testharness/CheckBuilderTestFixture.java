/*
 * Asserts whether a single SQLCheck finds violating rows by wrapping the check's SQL in a COUNT
 * query and reading back the integer, and can also run the full database consistency check.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;

import entity.User;

import junit.framework.Assert;

public class CheckBuilderTestFixture {

  public void checkDatabaseConsistency() throws TransactionException {
    DBTestUtil.checkDatabaseConsistency();
  }

  public void assertCheckFailed(SQLCheck sqlCheck) {
    Integer count = getSelectCount(sqlCheck);
    Assert.assertTrue("SQLCheck expected to fail: " + sqlCheck.getSql(), count > 0);
  }

  public void assertCheckPassed(SQLCheck sqlCheck) {
    Integer count = getSelectCount(sqlCheck);
    // A null count, meaning the query returned no value, is treated like zero and counts as a
    // pass.
    Assert.assertTrue("SQLCheck expected to pass: " + sqlCheck.getSql(), count == null || count == 0);
  }

  public User getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  public Integer getSelectCount(SQLCheck sqlCheck) {
    // Wrap the check SQL so that it counts the violating rows
    String checkSql = sqlCheck.getSql();
    if (sqlCheck.includesSelectClause()) {
      // A complete query is wrapped as a derived table, so the count equals the number of rows it
      // returns.
      checkSql = "SELECT COUNT(*) FROM (" + checkSql + ") tmp";
    }
    else {
      // Without its own select clause, the check SQL holds only what follows a select list, so a
      // constant select is put in front to make it a full subquery.
      checkSql = "SELECT COUNT(*) FROM (SELECT 1 as one " + checkSql + ") a";
    }

   return(DatabaseDependencies.getDatabaseAccessor().selectInteger(checkSql));
  }
}
