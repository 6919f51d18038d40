package com.elnovio.testharness.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DBResetTool from the command line (a JVM of its own, as the README starts it): a table with rows is backed up,
 * changed and restored; the test data that the harness saved to the shadow tables comes back with -cleantestdb; a
 * missing backup fails. PostgreSQL's server comes from the environment variable PLRESET_PG_URL (a JDBC URL of a
 * database that the tool may drop and create; its system user is postgres with the tool's default password).
 */
public class DBResetToolTest {
  /**
   * Null when the variable is unset, and then the PostgreSQL test is skipped.
   */
  private static final String PG_URL = System.getenv("PLRESET_PG_URL");

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * 120000 ms is two minutes for several child JVM runs.
   */
  @Test(timeout = 120000)
  public void h2() throws Exception {
    String url = "jdbc:h2:file:" + new File(_tmp.getRoot(), "db/pl").getAbsolutePath();
    // The missing-backup message differs by database: H2 names the backup, PostgreSQL reports a
    // FileNotFoundException.
    backupRestoreAndClean("H2", url, "sa", "", "Backup does not exist (");
  }

  @Test(timeout = 120000)
  public void postgreSQL() throws Exception {
    assumeTrue("PLRESET_PG_URL names the database", PG_URL != null);
    backupRestoreAndClean("POSTGRESQL", PG_URL, "plreset", "plreset", "FileNotFoundException");
  }

  private void backupRestoreAndClean(String type, String url, String user, String password, String missingBackup) throws Exception {
    // Insertion order is kept, so the -D flags reach each child in the same order.
    Map<String, String> settings = new LinkedHashMap<>();
    settings.put("gw.db.type", type);
    settings.put("gw.db.url", url);
    settings.put("gw.db.user", user);
    settings.put("gw.db.password", password);
    settings.put("gw.db.dbcp", "true");
    settings.put("gw.dirpath.local", _tmp.newFolder("bkup").getPath());

    // Starts from an empty database, so the table below is the only one.
    run(settings, 0, "-recreatedb_no_upgrade");
    sql(url, user, password, "CREATE TABLE px_user (id INT PRIMARY KEY, name VARCHAR(50))", "INSERT INTO px_user VALUES (1, 'ann'), (2, 'bob')");
    run(settings, 0, "-backupdb", "b1");
    sql(url, user, password, "DELETE FROM px_user WHERE id = 1", "INSERT INTO px_user VALUES (3, 'cy')");
    run(settings, 0, "-restoredb", "b1");
    assertEquals("[1 ann, 2 bob]", sql(url, user, password, "SELECT id, name FROM px_user ORDER BY id"));

    saveToShadowTables(settings);
    // Changed after the shadow save, so the names coming back prove that -cleantestdb restored
    // from the shadow tables.
    sql(url, user, password, "UPDATE px_user SET name = 'zed'");
    run(settings, 0, "-cleantestdb");
    assertEquals("[1 ann, 2 bob]", sql(url, user, password, "SELECT id, name FROM px_user ORDER BY id"));

    // Each failure exits with 255.
    String out = run(settings, 255, "-restoredb", "nosuch");
    assertTrue(out, out.contains("Database reset failed.  Reason: ") && out.contains(missingBackup));
    out = run(settings, 255, "-backupdb");
    assertTrue(out, out.contains("Parsing failed.  Reason: Missing argument") && out.contains("usage: Database Reset Tool"));
  }

  /** What the harness does in a started test server. */
  private static void saveToShadowTables(Map<String, String> settings) throws Exception {
    // Only for this in-process server: every key is cleared afterwards and this one leaves the
    // map, so later child runs never get it.
    settings.put("server.running.tests", "true");
    settings.forEach(System::setProperty);
    try {
      // Starts from run level NONE; the finally block lowers it again even when the save throws.
      InitTab.getInstance().setRunLevel(Runlevel.NONE);
      InitTab.getInstance().startOutsideServletContainer();
      DBResetTool.getDBResetTool().saveDatabaseToShadowTables();
    } finally {
      InitTab.getInstance().setRunLevel(Runlevel.NONE);
      settings.keySet().forEach(System::clearProperty);
      settings.remove("server.running.tests");
    }
  }

  private static String run(Map<String, String> settings, int exitCode, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
    settings.forEach((k, v) -> cmd.add("-D" + k + "=" + v));
    cmd.add(DBResetTool.class.getName());
    cmd.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so a full pipe cannot block the child.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, exitCode, process.waitFor());
    // "DatabaseReset:OK" is printed exactly when the exit code is 0.
    assertEquals(out, exitCode == 0, out.contains("DatabaseReset:OK"));
    return out;
  }

  /** Runs the statements; the rows of the last one, if it is a query. */
  private static String sql(String url, String user, String password, String... statements) throws Exception {
    List<String> rows = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(url, user, password); Statement s = c.createStatement()) {
      for (String statement : statements) {
        if (s.execute(statement)) {
          ResultSet rs = s.getResultSet();
          while (rs.next()) {
            // Only two columns are read; each query here selects id and name.
            rows.add(rs.getString(1) + " " + rs.getString(2));
          }
        }
      }
    }
    return rows.toString();
  }
}
