/*
 * Drives PerfOptions.constructOptions with generated argument arrays and checks the resulting job
 * configurations for individual and load jobs. Each combination of load, save-output and iteration
 * flags is covered. Before each test it injects an in-memory file system into GMeterDependencies
 * and creates the suite file that the load path reads. Load tests write weighted script lines into
 * that file first. Shared assertion helpers then compare every parsed field against the fixture
 * values set in the constructor.
 */
package com.elnovio.commons.performance.gmeter;

import gw.api.system.server.Runlevel;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.memory.InMemoryFileSystem;

import org.apache.commons.cli.ParseException;

@ServerTest
@RunLevel(Runlevel.NONE)
@ProductUnderTest(ProductType.ALL)
public class PerfOptionsTest extends TestBase {

  /**
   * Fixture values that createCommandLine turns into arguments and the assertion helpers expect
   * back unchanged.
   */
  private InMemoryFileSystem _fs;
  private String _appServer;
  private String _fullProductName;
  private String _product;
  private String _resultDir;
  private String _scriptName;
  private String _suiteDir;
  private String _targetWebApp;
  private String _testName;
  private int _appServerPort;
  private int _dbSize;
  private int _length;
  private int _numLoadHosts;
  private int _numUsers;
  private int _rampup;
  private int _userDelay;
  private TFile _file;

  /**
   * The same value 100 is passed for both loadHostNum and numLoadHosts. Only numLoadHosts is
   * asserted on the configuration.
   */
  public PerfOptionsTest(String name) {
    super(name);
    _fs = new InMemoryFileSystem();
    _appServer = "appServerHost";
    _fullProductName = "ExampleCenter";
    _product = "px";
    _resultDir = "/result/dir";
    _scriptName = "script()";
    _suiteDir = "/my/suite";
    _targetWebApp = "gw-ph";
    _testName = "mytest";
    _appServerPort = 1234;
    _dbSize = 12345;
    _length = 10;
    _numLoadHosts = 100;
    _numUsers = 1000;
    _rampup = 123;
    _userDelay = 321;
  }

  @Override
  protected void beforeMethod() throws Exception {
    super.beforeMethod();
    GMeterDependencies.setFileSystem(_fs);
    _fs.createDir(TPath.parse(_suiteDir));
    String fileName = _suiteDir + "/" + _scriptName;
    _file = new TFile(_fs, TPath.parse(fileName));
    _file.create();
  }

  @Override
  protected void afterClass() throws Exception {
    GMeterDependencies.setFileSystem(null);
    super.afterClass();
  }

  /**
   * Iteration off gives duration 10 and loop count -1.
   */
  public void testIndividualJobSaveOutputFalseIterationFalse() throws Exception {
    PerfJobConfigurationImpl configuration = testPerfOptions(false, false, false);
    makeStandardAssertionsForIndividualJob(configuration, false);
    assertEquals(-1, configuration.getTestLoopCount());
    assertEquals(_length, configuration.getTestDurationSeconds());
  }
  /**
   * Two pairs give two entries with their values.
   */
  public void testParseJobPropertiesPutsCommaSeparatedPropertiesInAMap() {
    PerfOptions po = new PerfOptions();
    Map<String, String> map = po.parseJobProperties("test1=blah,test2=blah3");
    assertEquals(2, map.size());
    assertEquals("blah", map.get("test1"));
    assertEquals("blah3", map.get("test2"));
  }
  /**
   * Parsing options alone must leave the running-GMeter flag false.
   */
  public void testConstructOptionsDoesNotSetGMeterUtilIsRunningGMeter() throws TIoException, ParseException {
    testPerfOptions(false, false, false);
    assertFalse(GMeterUtil.isRunningGMeter());
  }
  /**
   * An individual job with the iteration flag measures by loops, so loop count is 10 and duration
   * is -1.
   */
  public void testIndividualJobSaveOutputFalseIterationTrue() throws Exception {
    PerfJobConfigurationImpl configuration = testPerfOptions(false, false, true);
    makeStandardAssertionsForIndividualJob(configuration, false);
    assertEquals(_length, configuration.getTestLoopCount());
    assertEquals(-1, configuration.getTestDurationSeconds());
  }

  public void testIndividualJobSaveOutputTrueIterationFalse() throws Exception {
    PerfJobConfigurationImpl configuration = testPerfOptions(false, true, false);
    makeStandardAssertionsForIndividualJob(configuration, true);
    assertEquals(-1, configuration.getTestLoopCount());
    assertEquals(_length, configuration.getTestDurationSeconds());
  }

  public void testIndividualJobSaveOutputTrueIterationTrue() throws Exception {
    PerfJobConfigurationImpl configuration = testPerfOptions(false, true, true);
    makeStandardAssertionsForIndividualJob(configuration, true);
    assertEquals(_length, configuration.getTestLoopCount());
    assertEquals(-1, configuration.getTestDurationSeconds());
  }


  /**
   * Each suite line holds a script name and a weight, and each line becomes one test configuration
   * in file order.
   */
  public void testLoadJobSaveOutputFalseIterationFalse() throws Exception {
    String scriptContent = "application:test/TestMe.txt 77\napplication:test/TestMe2.txt 23";
    _file.save(scriptContent);
    PerfJobConfigurationImpl configuration = testPerfOptions(true, false, false);
    String[] expectedScriptNames = new String[]{"application:test/TestMe.txt", "application:test/TestMe2.txt"};
    // With 1000 users, the expected thread counts equal weight × numUsers / 100, so 77 becomes 770
    // and 23 becomes 230.
    int[] expectedScriptWeights = new int[]{77 * 10, 23 * 10};
    makeStandardAssertions(configuration, false, expectedScriptNames, expectedScriptWeights, _userDelay);
    assertEquals(-1, configuration.getTestLoopCount());
    assertEquals(_length, configuration.getTestDurationSeconds());
  }


  /**
   * The iteration flag is ignored for a load job, so duration still carries the length and the
   * loop count stays -1.
   */
  public void testLoadJobSaveOutputFalseIterationTrue() throws ParseException, IOException {
    String scriptContent = "application:test/TestMe.txt 77\napplication:test/TestMe2.txt 23";
    _file.save(scriptContent);
    PerfJobConfigurationImpl configuration = testPerfOptions(true, false, true);
    String[] expectedScriptNames = new String[]{"application:test/TestMe.txt", "application:test/TestMe2.txt"};
    int[] expectedScriptWeights = new int[]{77 * 10, 23 * 10};
    makeStandardAssertions(configuration, false, expectedScriptNames, expectedScriptWeights, _userDelay);
    assertEquals(-1, configuration.getTestLoopCount());
    assertEquals(_length, configuration.getTestDurationSeconds());
  }

  public void testLoadJobSaveOutputTrueIterationFalse() throws ParseException, IOException {
    String scriptContent = "application:test/TestMe.txt 77\napplication:test/TestMe2.txt 23";
    _file.save(scriptContent);
    PerfJobConfigurationImpl configuration = testPerfOptions(true, true, false);
    String[] expectedScriptNames = new String[]{"application:test/TestMe.txt", "application:test/TestMe2.txt"};
    int[] expectedScriptWeights = new int[]{77 * 10, 23 * 10};
    makeStandardAssertions(configuration, true, expectedScriptNames, expectedScriptWeights, _userDelay);
    assertEquals(-1, configuration.getTestLoopCount());
    assertEquals(_length, configuration.getTestDurationSeconds());
  }

  public void testLoadJobSaveOutputTrueIterationTrue() throws ParseException, IOException {
    String scriptContent = "application:test/TestMe.txt 77\napplication:test/TestMe2.txt 23";
    _file.save(scriptContent);
    PerfJobConfigurationImpl configuration = testPerfOptions(true, true, true);
    String[] expectedScriptNames = new String[]{"application:test/TestMe.txt", "application:test/TestMe2.txt"};
    int[] expectedScriptWeights = new int[]{77 * 10, 23 * 10};
    makeStandardAssertions(configuration, true, expectedScriptNames, expectedScriptWeights, _userDelay);
    assertEquals(-1, configuration.getTestLoopCount());
    assertEquals(_length, configuration.getTestDurationSeconds());
  }

  /**
   * The array always has 35 slots. An unchosen flag becomes an empty string, which does not start
   * with "-", so the parser treats it as a leftover argument that constructOptions never reads.
   */
  private String[] createCommandLine(boolean isLoad, boolean saveOutput, boolean iteration) {
    PerfOptions options = new PerfOptions();
    String[] commandLine = new String[35];
    commandLine[0] = "-"+ options.DB_SIZE_OPTION;
    commandLine[1] = _dbSize+"";
    commandLine[2] = "-"+ options.FULL_PRODUCT_NAME_OPTION;
    commandLine[3] = _fullProductName;
    commandLine[4] = "-"+ options.LOAD_HOST_NUMBER_OPTION;
    commandLine[5] = _numLoadHosts+"";
    commandLine[6] = "-"+ options.TEST_NAME_OPTION;
    commandLine[7] = _testName;
    commandLine[8] = "-"+ options.RAMPUP_OPTION;
    commandLine[9] = _rampup+"";
    commandLine[10] = "-"+ options.RESULT_DIR_OPTION;
    commandLine[11] = _resultDir;
    commandLine[12] = "-"+ options.SERVER_PORT_OPTION;
    commandLine[13] = _appServerPort+"";
    commandLine[14] = "-"+ options.SERVER_HOST_NAME_OPTION;
    commandLine[15] = _appServer;
    commandLine[16] = "-"+ options.SHORT_PRODUCT_NAME_OPTION;
    commandLine[17] = _product;
    commandLine[18] = "-"+ options.TARGET_WEBAPP_OPTION;
    commandLine[19] = _targetWebApp;
    commandLine[20] = "-"+ options.TOTAL_NUM_LOAD_HOSTS;
    commandLine[21] = _numLoadHosts+"";
    commandLine[22] = isLoad ? "-"+ options.IS_LOAD_JOB_OPTION : "";
    commandLine[23] = saveOutput ? "-"+ options.SAVE_OUTPUT_OPTION : "";
    commandLine[24] = iteration ? "-"+ options.ITERATION_OPTION : "";
    commandLine[25] = "-"+ options.LENGTH_OPTION;
    commandLine[26] = _length+"";
    commandLine[27] = "-"+ options.SCRIPT_NAME_OPTION;
    commandLine[28] = _scriptName;
    commandLine[29] = "-"+ options.NUM_USERS_OPTION;
    commandLine[30] = _numUsers+"";
    commandLine[31] = "-"+ options.SUITE_DIRECTORY_OPTION;
    commandLine[32] = _suiteDir;
    commandLine[33] = "-"+ options.USER_DELAY_OPTION;
    commandLine[34] = _userDelay+"";

    return commandLine; 
  }

  /**
   * The scriptNames and numUsers arrays are parallel, pairing each expected script with its thread
   * count by position in the configuration list.
   */
  private void makeStandardAssertions(PerfJobConfigurationImpl configuration, boolean saveOutput, String[] scriptNames, int[] numUsers, int userDelay) {
    assertEquals(_dbSize, configuration.getDbSize());
    assertEquals(_fullProductName, configuration.getFullAppName());
    assertEquals(_numLoadHosts, configuration.getNumLoadHosts());
    assertEquals(_rampup, configuration.getRampUp());
    assertEquals(_resultDir, configuration.getResultDir());
    assertEquals(_appServerPort, configuration.getServerPort());
    assertEquals(_appServer, configuration.getServerHostName());
    assertEquals(_product, configuration.getShortAppName());
    assertEquals(_targetWebApp, configuration.getTargetWebapp());
    // constructOptions never sets a temporary result directory, so it must stay null.
    assertNull(configuration.getTempResultDir());
    assertEquals(saveOutput, configuration.getSaveOutput());
    List<PerfTestConfigurationImpl> testConfigurationList = configuration.getTestConfigurations();
    assertEquals(scriptNames.length, numUsers.length);
    assertEquals(scriptNames.length, testConfigurationList.size());
    for (int i = 0; i < scriptNames.length; i++){ 
      PerfTestConfigurationImpl testConfig = testConfigurationList.get(i);
      assertEquals(scriptNames[i], testConfig.getScriptFilename());
      assertEquals(numUsers[i], testConfig.getThreadCount());
      assertEquals(userDelay, testConfig.getUserDelay());
    }
  }

  /**
   * An individual job passes no user delay to the factory, so 0 is expected even though -userDelay
   * 321 is given. "script()" needs no slash removal or suffix, so it comes back unchanged.
   */
  private void makeStandardAssertionsForIndividualJob(PerfJobConfigurationImpl configuration, boolean saveOutput) {
    makeStandardAssertions(configuration, saveOutput, new String[] {_scriptName}, new int[] {_numUsers}, 0);
  }
  
  /**
   * A fresh PerfOptions is built for each parse, so option registration never carries over between
   * calls.
   */
  private PerfJobConfigurationImpl testPerfOptions(boolean isLoad, boolean saveOutput, boolean iteration) throws ParseException, TIoException {
    String[] line = createCommandLine(isLoad, saveOutput, iteration);
    return new PerfOptions( ).constructOptions(line);
  }
}
