/*
 * Runs the performance tester's main against an in-memory H2 database that DB_CLOSE_DELAY=-1 keeps
 * alive after main closes its connections, so the tables can be read back. With -generateDDL and a
 * row count it creates, loads and indexes the CCPTST tables; without it, it opens and closes
 * numbered connections.
 */
package com.elnovio.pl.system.database.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DBPerformanceTesterTest {
  private static final String URL = "jdbc:h2:mem:dbperftest;DB_CLOSE_DELAY=-1";

  @Test
  public void generateDDLCreatesLoadsAndIndexesTheTables() throws Exception {
    DBPerformanceTester.main(new String[]{"-url", URL, "-generateDDL", "31"});

    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      assertEquals(10, count(s, "select count(*) from CCPTST_TL1"));
      // 31 rows on 3 threads: the last thread also loads the row left over
      assertEquals(31, count(s, "select count(*) from CCPTST_CURSOR_PERF"));
      // Ten child rows for each of the 31 parents: 31 × 10 = 310, ids 0 to 9 under parents 0 to
      // 30.
      assertEquals(310, count(s, "select count(*) from CCPTST_CURSOR_PERF_KID where parent between 0 and 30 and id between 0 and 9"));
      assertEquals(9, count(s, "select count(*) from INFORMATION_SCHEMA.INDEXES where TABLE_NAME like 'CCPTST%'"));
    }
  }

  @Test(timeout = 60000)
  public void withoutGenerateDDLOpensAndClosesFourHundredConnections() {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      DBPerformanceTester.main(new String[]{"-url", URL});
    } finally {
      System.setOut(stdout);
    }
    String text = out.toString();
    // (?s) lets .* cross lines; the counter runs 0 to 399 for opening and again for closing, and $
    // requires the output to end right after the last closing count.
    assertTrue(text, text.matches("(?s).*Opening connections\\.\\.\\.\n0\\.\\.\\..*399\\.\\.\\.Closing connections\\.\\.\\.\n0\\.\\.\\..*399\\.\\.\\.$"));
  }

  private static int count(Statement s, String sql) throws Exception {
    try (ResultSet rs = s.executeQuery(sql)) {
      rs.next();
      return rs.getInt(1);
    }
  }
}
