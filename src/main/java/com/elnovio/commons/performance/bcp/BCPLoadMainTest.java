/*
 * Checks that BCPLoadMain builds the loader's data directory from the replication count: seed
 * gives the bare users directory, and a number is appended after an underscore. Each test parses a
 * full argument list from BCPLoadMainTestConstants, then calls the protected createLoader
 * directly, reachable because the test shares its package, with a small in-memory data
 * description.
 */
package com.elnovio.commons.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.performance.bcp.BCPDataDesc;
import com.elnovio.pl.performance.bcp.BCPInfoMock;
import com.elnovio.pl.performance.bcp.BCPLoad;

import gw.api.system.server.Runlevel;
import gw.pl.util.StringUtil;
import gw.testharness.DatabaseForTest;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunInDatabase;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import org.apache.commons.cli.ParseException;

import static com.elnovio.commons.performance.bcp.BCPLoadMainTestConstants.*;

@ServerTest
@RunLevel(Runlevel.NONE)
@ProductUnderTest(ProductType.ALL)
@RunInDatabase(DatabaseForTest.PRODUCTION)
public class BCPLoadMainTest extends TestBase {
  /**
   * Only numReplications varies. The shared values make the header users and the type Oracle, so
   * there is no Windows path conversion; they also give one load thread and a printed warning for
   * the ignored jobProps.
   */
  private BCPLoadMain initializeLoad(String numReplications) throws ParseException {
    BCPLoadMain main = new BCPLoadMain();
    String[] args = new String[] {
        "-productCode", PRODUCT_CODE,
        "-appserverUrl", APP_SERVER_URL,
        "-sid", SID,
        "-bcpDir", BCP_DIR,
        "-oraHome", ORA_HOME,
        "-oraVersion", ORA_VERSION,
        "-numLoadThreads", NUM_LOAD_THREADS,
        "-dbType", DB_TYPE,
        "-dbConnectString", DB_CONNECT_STRING,
        "-objectToReplicate", OBJECT_TO_REPLICATE,
        "-numReplications", numReplications,
        "-jobProps", JOB_PROPS
    };
    BCPLoadMain.initializeLoadFromCommandLine(args, main);
    return main;
  }

  public void testUsingSeedStringToSignalALoadOfSeed() throws Exception {
    final BCPLoadMain bcpLoadMain = initializeLoad("seed");

    BCPLoad loader = bcpLoadMain.createLoader(makeSampleDataDesc());
    assertThat(loader.getBcpFilesDir().toPathString()).endsWith("users");
  }

  /**
   * Expects the suffix _5 because 5 is neither blank nor seed.
   */
  public void testSetNumReplicationToSignalALoadOfReplication() throws Exception {
    final BCPLoadMain bcpLoadMain = initializeLoad("5");

    BCPLoad loader = bcpLoadMain.createLoader(makeSampleDataDesc());
    assertThat(loader.getBcpFilesDir().toPathString()).endsWith("users_5");
  }

  /**
   * Joins the lines with newlines into a description text listing two tables, cc_user with a
   * foreign key column to cc_credential, and builds it for product code cc with a mock info
   * object.
   */
  private static BCPDataDesc makeSampleDataDesc() {
    final String[] descFileContents = new String[]{
        "4.0.0.dev.100442",
        "1305",
        "",
        "cc_credential(\n" +
        "USERNAME vchar 30,\n" +
        "ID id ,\n" +
        "PASSWORD vchar 30\n" +
        ")\n",
        "cc_user(\n" +
        "ID id ,\n" +
        "CREDENTIALID fk cc_credential\n" +
        ")\n"
    };
    final String descFileString = StringUtil.join("\n",descFileContents).toString();

    return new BCPDataDesc(descFileString,"cc",new BCPInfoMock(),null,PerfResourceFactory.createPerfResourceFactory());
  }
}
