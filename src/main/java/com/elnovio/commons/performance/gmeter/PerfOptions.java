/*
 * Parses a performance job's command-line arguments into a PerfJobConfigurationImpl using Apache
 * Commons CLI, with option definitions registered on this Options subclass itself.
 * constructOptions reads and converts every value, builds the job configuration, and hands it to
 * PerfTestConfigFactory. A load job with a suite directory goes through the suite-file path, and
 * every other job goes through the single-script path. It then records several values as shared
 * state through GMeterDependencies setters. main checks bare option names against the declared
 * name constants by reflection.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.testharness.PerfActionLoggers;

import gw.testharness.perf.AppServerAddress;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;

public class PerfOptions extends Options {

  /**
   * These two constants are registered through createOption while the fields initialise, which
   * happens before the constructor body runs. Every other name constant is only a string until the
   * constructor passes it to addOption.
   */
  final String DB_SIZE_OPTION = createOption("dbSize", true, "Database size");
  final String DB_SUPPORTED_USERS_OPTION = createOption("dbSupportedUsers", true, "Number of perf users supported by the database");
  final String FULL_PRODUCT_NAME_OPTION = "fullProduct";
  final String ITERATION_OPTION = "iteration";
  final String LENGTH_OPTION = "length";
  final String IS_LOAD_JOB_OPTION = "loadJob";
  final String LOAD_HOST_NUMBER_OPTION = "loadHostNum";
  final String NUM_USERS_OPTION = "numUsers";
  final String NUM_MIN_THREAD = "numMinThread";
  final String PRODUCT_WAR_DIR_OPTION = "productWarDir";
  final String RAMPUP_OPTION = "rampup";
  final String RESULT_DIR_OPTION = "resultDir";
  final String SAVE_OUTPUT_OPTION = "saveOutput";
  final String SCRIPT_NAME_OPTION = "scriptName";
  final String SERVER_HOST_NAME_OPTION = "hostName";
  final String SERVER_PORT_OPTION = "port";
  final String SERVER_PROTOCOL_OPTION = "protocol";
  final String TARGET_ADDRESSES = "targetAddresses";
  final String SHORT_PRODUCT_NAME_OPTION = "shortProduct";
  final String SUITE_DIRECTORY_OPTION = "suiteDirectory";
  final String TARGET_WEBAPP_OPTION = "targetWebapp";
  final String TEST_NAME_OPTION = "testName";
  final String TOTAL_NUM_LOAD_HOSTS = "numLoadHosts";
  final String USER_DELAY_OPTION = "userDelay";
  final String JOB_PROPS = "jobProps";
  final String PERF_TEST = "perfTest";

  /**
   * Registers the option and returns its name, so a field initialiser can both define the option
   * and keep its name in one expression.
   */
  private String createOption(String optionName, boolean hasArg, String desc) {
    addOption(optionName, hasArg, desc);
    return optionName;
  }

  /**
   * Builds a fresh PerfOptions so the help text lists every registered option, with the given
   * class's name as the command syntax.
   */
  static void printUsage(Class clazz) {
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp( clazz.getName(), new PerfOptions() );
  }

  /**
   * Each name constant except the two created by initialisers is registered here, so a new
   * constant is not parsed until it is added to this list.
   */
  public PerfOptions() {
    addOption(FULL_PRODUCT_NAME_OPTION, true, "Full product name");
    addOption(ITERATION_OPTION, false, "Whether this job is an iteration job (not required for a load job)");
    addOption(IS_LOAD_JOB_OPTION, false, "Whether this job is a load job");
    addOption(LENGTH_OPTION, true, "The length of the job");
    addOption(LOAD_HOST_NUMBER_OPTION, true, "The number of the load host for this job");
    addOption(NUM_USERS_OPTION, true, "Number of users");
    addOption(PRODUCT_WAR_DIR_OPTION, true, "Product war dir");
    addOption(RAMPUP_OPTION, true, "Ramp up time");
    addOption(RESULT_DIR_OPTION, true, "The directory where the result files should be placed.");
    addOption(SAVE_OUTPUT_OPTION, false, "Whether output should be saved");
    addOption(SCRIPT_NAME_OPTION, true, "The name of the script (not required for a load job)");
    addOption(SERVER_HOST_NAME_OPTION, true, "Server host name");
    addOption(SERVER_PORT_OPTION, true, "Server port");
    addOption(SERVER_PROTOCOL_OPTION, true, "Server protocol. Can be http or https");
    addOption(TARGET_ADDRESSES, true, "App servers addresses in format 'host:port,...'");
    addOption(SHORT_PRODUCT_NAME_OPTION, true, "Short product name");
    addOption(SUITE_DIRECTORY_OPTION, true, "The directory containing the suite file (only required for a load job)");
    addOption(TARGET_WEBAPP_OPTION, true, "The webapp to be tested");
    addOption(TEST_NAME_OPTION, true, "Name of the test to run");
    addOption(TOTAL_NUM_LOAD_HOSTS, true, "Number of load hosts");
    addOption(USER_DELAY_OPTION, true, "User delay");
    addOption(JOB_PROPS, true, "Job properties");
    addOption(NUM_MIN_THREAD, true, "Starting thread number for this chunk");
    addOption(PERF_TEST, true, "Boolean flag to indicate that job is load or individual test");
  }

  /**
   * Returns null when no short product name is given. In that case no test configuration is built
   * and no GMeterDependencies setter is called. Otherwise it returns a configuration that
   * PerfTestConfigFactory has already filled with test configurations.
   */
  PerfJobConfigurationImpl constructOptions(String[] args) throws ParseException, TIoException {

    CommandLineParser parser = new BasicParser();
    // BasicParser throws ParseException for any token starting with "-" that names no registered
    // option.
    CommandLine line = parser.parse(this, args);
    String fullProductName = line.getOptionValue(FULL_PRODUCT_NAME_OPTION);
    String resultDir = line.getOptionValue(RESULT_DIR_OPTION);
    String scriptNameStr = line.getOptionValue(SCRIPT_NAME_OPTION);
    String serverHost = line.getOptionValue(SERVER_HOST_NAME_OPTION);
    String serverProtocol = line.getOptionValue(SERVER_PROTOCOL_OPTION, "http");
    String targetAddressesStr = line.getOptionValue(TARGET_ADDRESSES);
    String shortProductName = line.getOptionValue(SHORT_PRODUCT_NAME_OPTION);
    String suiteDirectory = line.getOptionValue(SUITE_DIRECTORY_OPTION);
    String targetWebApp = line.getOptionValue(TARGET_WEBAPP_OPTION);
    String testName = line.getOptionValue(TEST_NAME_OPTION);
    String productWarDir = line.getOptionValue(PRODUCT_WAR_DIR_OPTION);
    String jobProps = line.getOptionValue(JOB_PROPS, StringUtils.EMPTY);
    // Integer.parseInt throws NumberFormatException on null, so dbSize, length, loadHostNum,
    // numUsers, rampup, port and numLoadHosts are required in practice. They are parsed before the
    // short-product check, so a missing one fails even when the method would have returned null.
    int dbSize = Integer.parseInt(line.getOptionValue(DB_SIZE_OPTION));
    int length = Integer.parseInt(line.getOptionValue(LENGTH_OPTION));
    int loadHostNumber = Integer.parseInt(line.getOptionValue(LOAD_HOST_NUMBER_OPTION));
    int numUsers = Integer.parseInt(line.getOptionValue(NUM_USERS_OPTION));
    // numMinThread defaults to 1 and userDelay defaults to 0 when absent.
    int numMinThread = Integer.parseInt(line.getOptionValue(NUM_MIN_THREAD, "1"));
    int rampUp = Integer.parseInt(line.getOptionValue(RAMPUP_OPTION));
    int serverPort = Integer.parseInt(line.getOptionValue(SERVER_PORT_OPTION));
    int totalNumLoadHosts = Integer.parseInt(line.getOptionValue(TOTAL_NUM_LOAD_HOSTS));
    int userDelay = Integer.parseInt(line.getOptionValue(USER_DELAY_OPTION, "0"));
    boolean isIteration = line.hasOption(ITERATION_OPTION);
    boolean saveOutput = line.hasOption(SAVE_OUTPUT_OPTION);
    boolean isLoadTest = line.hasOption(IS_LOAD_JOB_OPTION);

    boolean isPerfTest = false;
    // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" give false.
    String perfTest = line.getOptionValue(PERF_TEST);
    if (perfTest != null) {
      isPerfTest = Boolean.valueOf(perfTest);
    }

    // A missing or non-numeric value leaves 0. A bad value is logged as an error rather than
    // failing the parse.
    int dbSupportedUsers = 0;
    String dbSupportedUsersOptionValue = line.getOptionValue( DB_SUPPORTED_USERS_OPTION );
    if( null != dbSupportedUsersOptionValue ) {
      try {
        dbSupportedUsers = Integer.parseInt( dbSupportedUsersOptionValue );
      } catch( NumberFormatException e ) {
        dbSupportedUsers = 0;
        String errorMsg = "A non-numeric value of \"" + dbSupportedUsersOptionValue + "\" passed in for the " + DB_SUPPORTED_USERS_OPTION + " option.  " +
                          "Defaulting to a value of zero, which will result in the PerfDataSetDef.getTotalNumUsers() method being called to provide a value";
        PerfActionLoggers.FRAMEWORK.error( errorMsg );
      }
    } else {
      PerfActionLoggers.FRAMEWORK.debug( "No value available for '" + DB_SUPPORTED_USERS_OPTION + "', so defaulting to a value of 0" );
    }


    if (shortProductName == null) {
      return null;
    }

    // The unused measure stays -1. With length 10, an iteration job that is not a load job gets
    // loop count 10 and duration -1. A load job gets duration 10 even with the iteration flag.
    int testLoopCount = -1;
    int testDurationSeconds = -1;
    if (isIteration && !isLoadTest) {
      testLoopCount = length;
    } else {
      testDurationSeconds = length;
    }

    // The script name stands in for a missing test name, and the short product name stands in for
    // a missing webapp.
    if (testName == null) {
      testName = scriptNameStr;
    }
    if (targetWebApp == null) {
      targetWebApp = shortProductName;
    }

    // An absent jobProps option arrives as the empty string, which yields an empty map.
    Map<String, String> propertyMap = parseJobProperties(jobProps);

    // Without the option, null is passed on as the target server list.
    List<AppServerAddress> targetAddresses = targetAddressesStr != null ? AppServerAddress.parse(targetAddressesStr) : null;

    PerfJobConfigurationImpl pjConfig = new PerfJobConfigurationImpl()
      .withShortAppName( shortProductName )
      .withFullAppName( fullProductName )
      .withTestName( testName )
      .withServerProtocol( serverProtocol )
      .withServerHostName( serverHost )
      .withServerHostPort( serverPort )
      .withTargetWebApp( targetWebApp )
      .withAllTargetServers( targetAddresses )
      .withResultDir( resultDir )
      .withTestLoopCount( testLoopCount )
      .withTestDurationSeconds( testDurationSeconds )
      .withRampUp( rampUp )
      .withDBSize( dbSize )
      .withDBSupportedUsers( dbSupportedUsers )
      .withNumLoadHosts( totalNumLoadHosts )
      .withLoadJob( isLoadTest )
      .withSaveOutput( saveOutput );

    // The file system comes from GMeterDependencies, so tests can swap in an in-memory one before
    // calling this.
    FileSystem fileSystem = GMeterDependencies.getFileSystem();

    // A load job without a suite directory falls through to the individual-test path.
    if (isLoadTest && suiteDirectory != null) {
      // The suite file is the suite directory joined with the script name when one is given, e.g.
      // "/my/suite" and "script()" give "/my/suite/script()".
      TFile suiteFile = new TFile(fileSystem, TPath.parse(scriptNameStr == null ? suiteDirectory : suiteDirectory + "/" + scriptNameStr));
      PerfTestConfigFactory.constructPerfTestConfigForLoadTest(suiteFile, pjConfig, userDelay, numUsers, numMinThread);
    } else {
      // For an individual job the script name must be present, or this line throws
      // NullPointerException. One leading slash is dropped and "()" is appended unless present, so
      // "/pkg/run" becomes "pkg/run()".
      if (scriptNameStr.startsWith("/")) {
        scriptNameStr = scriptNameStr.substring(1);
      }
      if ( !scriptNameStr.endsWith("()") ) {
        scriptNameStr += "()";
      }
      PerfTestConfigFactory.constructPerfTestConfigForIndividualTest(scriptNameStr, pjConfig, numUsers, numMinThread);
    }

    // These shared values are set only after the test configuration was built without error. The
    // script name stored here is the normalised one on the individual path and the raw one on the
    // load path.
    GMeterDependencies.setProductWarDir(productWarDir);
    GMeterDependencies.setLoadHostNumber(loadHostNumber);
    GMeterDependencies.setSuiteFilename(suiteDirectory);
    GMeterDependencies.setScriptName(scriptNameStr);
    GMeterDependencies.setPerfTest(isPerfTest);
    GMeterDependencies.addProperties(propertyMap);
    return pjConfig;
  }

  /**
   * Input is comma-separated name=value pairs, for example "a=1,b=2" gives {a=1, b=2}.
   */
  Map<String, String> parseJobProperties(String jobProps) {
    Map<String, String> result = new HashMap<String, String>();
    String[] pairs = StringUtils.split( jobProps, "," );
    // StringUtils.split skips empty tokens, so "a=1,,b=2" still gives two entries. A repeated name
    // keeps its last value. A pair without "=" has no second element and throws
    // ArrayIndexOutOfBoundsException.
    for (String pair : pairs) {
      String[] nameVal = StringUtils.split( pair, "=" );
      result.put( nameVal[0], nameVal[1] );
    }
    return result;
  }

  // Fails if any given argument is not the value of one of the declared option name fields.
  public static void main(String[] arguments) throws IllegalAccessException {
    // Option names are read from an instance because the name fields are instance fields, not
    // static ones.
    List<String> argumentsPossible = new ArrayList<String>();
    PerfOptions options = new PerfOptions();

    Field[] fields = PerfOptions.class.getDeclaredFields();

    for (Field field : fields) {
      int modifiers = field.getModifiers();

      // Every final String field counts as an option name, so a newly added name constant is
      // accepted automatically. Arguments are compared as bare names, without the leading "-".
      if (Modifier.isFinal(modifiers) && field.getType().equals(String.class)) {
        argumentsPossible.add((String) field.get(options));
      }
    }

    boolean foundError = false;

    // Every argument is checked before throwing, so all mismatches are printed in one run.
    for (String arg : arguments) {
      if( !argumentsPossible.contains(arg) ) {
        System.err.println("Mismatch of arguments, found " + arg + " which should not exist");
        foundError = true;
      }
    }

    if (foundError) {
      throw new UnsupportedOperationException();
    }
  }
}
