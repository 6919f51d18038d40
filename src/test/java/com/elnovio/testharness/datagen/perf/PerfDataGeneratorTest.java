/*
 * The first test runs only when PERFDATAGEN_PG_URL is set. It recreates the schema, runs
 * Generation in a child JVM with output captured to a file, then checks the exit code, the
 * callback order, the progress counters, the seed and replicated files, and finally the rows
 * loaded into PostgreSQL. The second test checks that the user repository still gives out a
 * supervisor after an ordinary user has been taken.
 */
package com.elnovio.testharness.datagen.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.performance.management.jmx.DatagenMBeanUtil;
import com.elnovio.pl.performance.management.jmx.DatagenSeedGenProgressTrackerMBean;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.px.performance.PXPerfDatagen;

import gw.api.system.server.Runlevel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A perf data generation of 3 px units on PostgreSQL (PERFDATAGEN_PG_URL, role bcp, as .ci/run sets it up), in its own
 * JVM as a server runs it: the seed BCP files, their replication into 2 copies, and the load of the copies.
 */
public class PerfDataGeneratorTest {
  /**
   * Holds the BCP output tree and the child's log; JUnit deletes it after the test.
   */
  @Rule
  public TemporaryFolder _dir = new TemporaryFolder();

  @Test
  public void generatesTheSeedReplicatesItAndLoadsTheCopies() throws Exception {
    String url = System.getenv("PERFDATAGEN_PG_URL");
    // When the variable is unset the test is skipped, not failed.
    Assume.assumeNotNull(url);
    createSchema(url);
    File out = new File(_dir.getRoot(), "out.txt");
    // A separate JVM keeps the system properties, the run level and System.exit of the generation
    // out of the test's JVM, while using the same class path.
    Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), Generation.class.getName(), url, _dir.getRoot().getPath())
        .redirectErrorStream(true).redirectOutput(out).start();
    // The exit code is put in front of the output so that one assertion message shows both; a
    // start of "0\n" means the child exited with 0.
    String output = child.waitFor() + "\n" + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    // Callback names in the order the generator called them.
    assertTrue(output, output.startsWith("0\n") && output.contains("dbSaved bcpFilesGenerated bcpFilesReplicated dbRestored bcpFilesLoaded\n"));
    assertTrue(output, output.contains("NumUnitsGenerated=3 NumBaseBCPTypesWritten=3\n"));

    File units = new File(_dir.getRoot(), "bcp/999999/n3/units");
    // bcp_files.txt lists the seed files in order, address before contact.
    assertEquals(Arrays.asList("px_address/bcp_px_address.txt", "px_contact/bcp_px_contact.txt"),
        Files.readAllLines(new File(units, "bcp_files.txt").toPath()));
    String seed = new String(Files.readAllBytes(new File(units, "px_contact/bcp_px_contact.txt").toPath()), StandardCharsets.UTF_8);
    // Each seed record ends in [STOP]. With limit -1 the trailing empty piece is kept, so pieces
    // minus one is the marker count: 3, one contact for each unit.
    assertEquals(seed, 3, seed.split("\\[STOP]", -1).length - 1);
    // The second copy is stored as a compressed, numbered part file.
    assertTrue(new File(units.getParentFile(), "units_2/px_contact/bcp_px_contact_FILE000002_PART000001.txt.xz").isFile());

    // the generation's own rows were rolled back; the two copies have new ids, each contact with its copy's address
    String firstNames = resource(PerfDataGeneratorTest.class, "firstnames.txt");
    try (Connection connection = DriverManager.getConnection(url, "bcp", "bcp"); Statement statement = connection.createStatement()) {
      ResultSet rs = statement.executeQuery("SELECT c.id, c.firstname, a.city, c.lastname FROM px_contact c JOIN px_address a ON a.id = c.primaryaddressid ORDER BY c.id");
      Set<String> first = new HashSet<String>(), last = new HashSet<String>();
      // Six contacts (3 units times 2 copies) with consecutive ids 8000000000 to 8000000005, and
      // each first name found in the resource as ",name" at the end of a line.
      for (long id = 8000000000L; id < 8000000006L; id++) {
        assertTrue(rs.next());
        assertEquals(id, rs.getLong(1));
        assertTrue(rs.getString(2), firstNames.contains("," + rs.getString(2) + "\n"));
        first.add(rs.getString(2));
        last.add(rs.getString(4));
      }
      assertTrue(!rs.next());
      // the names vary with row and copy
      assertTrue(first + " " + last, first.size() > 1 && last.size() > 1);
      // The recorded max key for contacts equals the last loaded id.
      rs = statement.executeQuery("SELECT maxkey FROM px_maxkey WHERE entitytablename = 'px_contact'");
      assertTrue(rs.next());
      assertEquals(8000000005L, rs.getLong(1));
    }
  }

  @Test
  public void aUserOfTheSecondLoadHostIsReleasedForASupervisor() {
    PerfUserRepository users = PerfUserRepository.init(20, 3, 1, 2, PerfResourceFactory.createPerfResourceFactory());
    // One ordinary user is taken before the supervisor is asked for.
    users.getPerfUser();
    assertTrue(users.getPerfSupervisorUser().isSupervisor());
  }

  public static void createSchema(String url) throws Exception {
    try (Connection connection = DriverManager.getConnection(url, "bcp", "bcp"); Statement statement = connection.createStatement()) {
      // Drops the shadow tables, then runs the schema script bundled next to PXPerfDatagen in a
      // single execute call.
      statement.execute("DROP TABLE IF EXISTS pxsh_contact, pxsh_address, pxsh_user, pxsh_maxkey");
      statement.execute(resource(PXPerfDatagen.class, "px_perf_schema.sql"));
    }
  }

  static String resource(Class<?> cls, String name) throws Exception {
    // Reads a resource next to the class as UTF-8; a missing resource gives a null stream, so
    // readAllBytes throws.
    return new String(cls.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
  }

  /** The generation: the server at MULTIUSER on the database of the URL, then PerfDataGenerator under the directory. */
  public static class Generation {
    /**
     * args[0] is the database URL and args[1] the output directory.
     */
    public static void main(String[] args) throws Exception {
      for (String setting : new String[]{"gw.db.type=POSTGRESQL", "gw.db.url=" + args[0], "gw.db.user=bcp", "gw.db.password=bcp",
          "gw.db.system.user=bcp", "gw.db.system.password=bcp", "gw.db.dbcp=true", "gw.db.shadow.tables=true"}) {
        // Each setting is split at its first '=', so a URL containing '=' stays whole.
        System.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
      }
      InitTab.getInstance().setRunLevel(Runlevel.MULTIUSER);
      Properties props = new Properties();
      props.setProperty("units", "3");
      final StringBuilder steps = new StringBuilder();
      new PerfDataGenerator(new PXPerfDatagen(props), new File(args[1]), 2, false, DBType.POSTGRESQL, false).generate(new IPerfDataGeneratorCallback() {
        // Each callback appends its name with a leading space, except the first, so the parent can
        // match the whole sequence as one line.
        public void dbSaved() {
          steps.append("dbSaved");
        }

        public void bcpFilesGenerated() {
          steps.append(" bcpFilesGenerated");
        }

        public void bcpFilesReplicated() {
          steps.append(" bcpFilesReplicated");
        }

        public void dbRestored() {
          steps.append(" dbRestored");
        }

        public void bcpFilesLoaded() {
          steps.append(" bcpFilesLoaded");
        }
      });
      System.out.println(steps);
      // The progress counters are read from the MBean only after generate has returned.
      DatagenSeedGenProgressTrackerMBean progress = DatagenMBeanUtil.getMBeanByName(DatagenSeedGenProgressTrackerMBean.MBEAN_NAME);
      System.out.println("NumUnitsGenerated=" + progress.getAttribute("NumUnitsGenerated")
          + " NumBaseBCPTypesWritten=" + progress.getAttribute(DatagenSeedGenProgressTrackerMBean.ATTR_NUM_BASE_BCP_TYPES_WRITTEN));
      InitTab.getInstance().setRunLevel(Runlevel.NONE);
      // Exits with 0 so the parent sees success whether or not other threads are still running.
      System.exit(0);
    }
  }
}
