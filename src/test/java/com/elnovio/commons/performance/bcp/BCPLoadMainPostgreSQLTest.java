/*
 * Runs BCPLoadMain against a live PostgreSQL database, then checks the loaded rows and max keys as
 * strings; a second test checks the psql command built from a connect string with empty system
 * fields. The database test stages its input under a temporary folder and restores the system
 * properties it changes.
 */
package com.elnovio.commons.performance.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.elnovio.pl.performance.bcp.PostgreSQLDBCommandBuilder;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BCPLoadMain loads the hand-made replication 2 (src/test/resources/bcp/load) into PostgreSQL with
 * psql, then runs the max-keys script. The database comes from the environment variable
 * BCP_PG_CONNECT, in BCPLoadMain's -dbConnectString form dbName/server/port/user/password/sysUser/sysPassword.
 */
public class BCPLoadMainPostgreSQLTest {
  private static final String CONNECT = System.getenv("BCP_PG_CONNECT");

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test(timeout = 120000)
  public void loadsTwoTablesAndSetsMaxKeys() throws Exception {
    // Skipped, not failed, when no database is configured.
    assumeTrue("BCP_PG_CONNECT names the test database", CONNECT != null);
    // Index 0 is the database, 1 server, 2 port, 3 user, 4 password; later fields are unused here.
    String[] c = CONNECT.split("/");
    try (Connection db = DriverManager.getConnection("jdbc:postgresql://" + c[1] + ":" + c[2] + "/" + c[0], c[3], c[4]);
         Statement st = db.createStatement()) {
      st.execute(new String(Files.readAllBytes(new File("src/test/resources/bcp/px_schema.sql").toPath()), StandardCharsets.UTF_8));

      // The units_2 folder under the bcp directory n1 matches the object and replication count
      // passed to the loader.
      File n1 = new File(_tmp.getRoot(), "bcp/123456/n1");
      File dir = new File(n1, "units_2");
      FileUtils.copyDirectory(new File("src/test/resources/bcp/load"), dir);
      FileUtils.copyFileToDirectory(new File("src/test/resources/bcp/seed/bcp_datadesc.txt"), dir);
      FileUtils.copyFileToDirectory(new File("src/test/resources/bcp/bcp_set_maxkeys.sql"), dir);
      // run as from the command line, not as inside a test server (which first drops all indexes)
      String runningTests = System.clearProperty("server.running.tests");
      System.setProperty("gw.dirpath.local", new File(_tmp.getRoot(), "work").getPath());
      try {
        BCPLoadMain.main(new String[]{"-dbType", "PostgreSQL", "-bcpDir", n1.getPath(), "-objectToReplicate", "units",
            "-numReplications", "2", "-productCode", "px", "-dbConnectString", CONNECT, "-bcpPath", "psql", "-numLoadThreads", "2"});
      } finally {
        // Done in finally so a failed load leaves no property changed; the tests flag returns only
        // if it was set.
        System.clearProperty("gw.dirpath.local");
        if (runningTests != null) {
          System.setProperty("server.running.tests", runningTests);
        }
      }

      assertEquals("[5001 px:5001 A-0101 Delta Freight, 5002 px:5002 A-0102 Echo Labs]",
          rows(st, "SELECT id, publicid, accountnumber, name FROM px_account ORDER BY id"));
      // A null body reads as null, and the newline inside a body stays in the string.
      assertEquals("[6001 px:6001 5001 Two\nlines, 6002 px:6002 5002 null, 6003 px:6003 5002 Note]",
          rows(st, "SELECT id, publicid, accountid, body FROM px_accountnote ORDER BY id"));
      // Each table's max key is its highest loaded id here, 5002 and 6003.
      assertEquals("[px_account 5002, px_accountnote 6003]", rows(st, "SELECT * FROM px_maxkey ORDER BY 1"));
    }
  }

  private static String rows(Statement st, String sql) throws Exception {
    List<String> rows = new ArrayList<>();
    try (ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        // Columns are numbered from 1 and joined by single spaces, with no separator before the
        // first.
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append(i > 1 ? " " : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    }
    // List.toString gives the bracketed, comma-separated form the assertions compare against.
    return rows.toString();
  }

  /** The system user and password may be left empty; their defaults apply. */
  @Test
  public void connectStringWithEmptySystemUserAndPasswordIsAccepted() {
    // The trailing empty fields are accepted; PGPASSWORD and -U take the ordinary user's password
    // and name, bcp.
    assertEquals("PGPASSWORD=bcp PGOPTIONS='-c client_min_messages=WARNING' psql -d bcptest -h localhost -p 5432 -U bcp -q -f x.sql",
        new PostgreSQLDBCommandBuilder("bcptest/localhost/5432/bcp/bcp//", "psql").getSQLBatchCommand("x.sql"));
  }
}
