package com.elnovio.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTestUtil;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * A test class on AbstractDatabaseTest runs under JUnit against the default H2 database: the class setup starts the
 * database layer on it as the system user, SQL run in a transaction changes it, assertSqlReturnsAmounts reads it back
 * (and fails on another amount), and the class teardown stops the database again.
 */
public class AbstractDatabaseTestTest {
  @Test
  public void runsAgainstH2() {
    String url = System.getProperty("gw.db.url");
    // Without gw.db.url the fixture uses the default H2 database. The finally block puts the
    // earlier value back, or leaves the property unset.
    System.clearProperty("gw.db.url");
    try {
      Result result = JUnitCore.runClasses(H2Fixture.class);

      assertEquals(2, result.getRunCount());
      assertEquals(1, result.getFailureCount());
      assertEquals("testAnotherAmountFails", result.getFailures().get(0).getDescription().getMethodName());
      // The column stores 2.25, so the 2.5 expected by testAnotherAmountFails gives this message.
      assertTrue(result.getFailures().get(0).getMessage(), result.getFailures().get(0).getMessage().contains("expected:<2.5> but was:<2.25>"));
      // The class teardown has stopped the database again.
      assertTrue(!DatabaseDependencies.getDatabase().isStarted());
    } finally {
      if (url == null) {
        System.clearProperty("gw.db.url");
      } else {
        System.setProperty("gw.db.url", url);
      }
    }
  }

  public static class H2Fixture extends AbstractDatabaseTest {
    public H2Fixture(String name) {
      super(name);
    }

    @Override
    protected void setupData() throws Exception {
      super.setupData();
      DBTestUtil.updateInTx("CREATE TABLE px_amount (amount DECIMAL(10,2))", "INSERT INTO px_amount VALUES (2.25)");
    }

    public void testStoredAmountIsRead() {
      assertTrue(DatabaseDependencies.getDatabase().isStarted());
      assertEquals(getSystemUserId(), getCurrentUserID());
      // 2.250 matches the stored 2.25, so amounts are compared by value, not by scale.
      assertSqlReturnsAmounts("SELECT amount FROM px_amount", new BigDecimal[]{new BigDecimal("2.250")});
    }

    public void testAnotherAmountFails() {
      assertSqlReturnsAmounts("SELECT amount FROM px_amount", new BigDecimal[]{new BigDecimal("2.5")});
    }
  }
}
