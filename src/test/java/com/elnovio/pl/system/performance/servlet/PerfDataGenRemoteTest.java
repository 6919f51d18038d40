package com.elnovio.pl.system.performance.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.testharness.datagen.perf.PerfDataGeneratorTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PerfDataGenRemote, the command-line client, against the stand-in server as PerfDataGenServletTest starts it (its own
 * JVM on the PostgreSQL database of PERFDATAGEN_PG_URL, the px perf schema loaded): a generation of just units (the
 * server's defaults, users generated) runs to its end, and the units are in the server's database.
 */
public class PerfDataGenRemoteTest {
  /**
   * This test reuses the servlet test's server start. That test's folder is registered as this
   * class's rule, so it is created before the test and removed after it.
   */
  private final PerfDataGenServletTest _servlet = new PerfDataGenServletTest();
  @Rule
  public TemporaryFolder _dir = _servlet._dir;

  @Test
  public void generatesTheUnitsOnTheStandInServer() throws Exception {
    String url = System.getenv("PERFDATAGEN_PG_URL");
    // Without a PostgreSQL URL in the environment, the test is skipped rather than failed.
    Assume.assumeNotNull(url);
    PerfDataGeneratorTest.createSchema(url);
    // The client takes host:port/px without the scheme.
    String server = _servlet.startServer(url).substring("http://".length());
    PrintStream stdout = System.out;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    System.setOut(new PrintStream(output, true, "UTF-8"));
    try {
      // A generation of 4 units.
      PerfDataGenRemote.main(new String[]{server, "4"});
    } finally {
      System.setOut(stdout);
    }
    String printed = output.toString("UTF-8");
    // The number of progress dots depends on timing, so any count matches.
    assertTrue(printed, printed.matches("Generating 4 units on " + server + "\nJob \\d+ started\n\\.*\nOK: Job completed in \\d+ seconds\n"));
    // This is the same database user the server is started with.
    try (Connection connection = DriverManager.getConnection(url, "bcp", "bcp");
         ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM px_contact")) {
      assertTrue(rs.next());
      assertEquals(4, rs.getInt(1));
    }
  }

  @After
  public void stopServer() throws Exception {
    // The server process is stopped even when the test fails.
    _servlet.stopServer();
  }
}
