/*
 * Holds process-wide static settings that GMeter actions read: the job configuration, load host
 * number, product war directory, GTL writer, suite file name, file system, script name, properties
 * and perf-test flag. tearDown resets most of these but leaves the script name and the property
 * map as they are; clearProperties resets the map. The property map is created with "$test" set to
 * "true" in the static initialiser, in clearProperties and in addProperty's null branch.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.pl.util.GWProperties;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

public class GMeterDependencies {
  // Global access point for accessing GMeter infra. classes in the actions
  private static PerfJobConfigurationImpl _perfJobConfig;
  /**
   * -1 is both the initial and the torn-down value.
   */
  private static int _loadHostNumber = -1;
  private static String _productWarDir;
  private static Writer _gtlWriter;
  private static String _suiteFilename;
  /**
   * Starts as the physical file system; setFileSystem can swap it, and tearDown puts the default
   * back.
   */
  private static FileSystem _fs = PhysicalFileSystem.instance;
  private static String _scriptName;
  private static Map<String, String> _properties;
  private static boolean _perfTest = false;

  static {
    _properties = new HashMap<String, String>();
    _properties.put("$test", "true");
  }

  public static void init() {
    LoggingConfigurator.get().configureDefault();
    ServerModeImpl.init();
  }

  public static void tearDown() {
    _perfJobConfig = null;
    _loadHostNumber = -1;
    _productWarDir = null;
    _gtlWriter = null;
    _suiteFilename = null;
    _fs = PhysicalFileSystem.instance;
    _perfTest = false;
  }

  public static FileSystem getFileSystem() {
    return _fs;
  }

  public static void setFileSystem(FileSystem fs) {
    _fs = fs;
  }

  public static void setJobConfiguration(PerfJobConfigurationImpl perfJobConfig) {
    // Outside test runs, this points junit.results.dir at the FAILURES folder under the job's
    // result directory, and then the config is registered with GMeterUtil and stored.
    if (!InitTab.isRunningTests()) {
      GWProperties.instance().setProperty("junit.results.dir", perfJobConfig.getResultDir() + "/" + "FAILURES");
    }
    GMeterUtil.setRunningGMeter(perfJobConfig);
    _perfJobConfig = perfJobConfig;
  }

  public static PerfJobConfigurationImpl getJobConfiguration() {
    return _perfJobConfig;
  }

  public static void setLoadHostNumber(int loadHostNumber) {
    _loadHostNumber = loadHostNumber;
  }

  public static int getLoadHostNumber() {
    return _loadHostNumber;
  }

  public static void setProductWarDir(String productWarDir) {
    _productWarDir = productWarDir;
  }

  public static String getProductWarDir() {
    return _productWarDir;
  }

  public static void setGtlWriter(Writer writer) {
    _gtlWriter = writer;
  }

  public static Writer getGtlWriter() {
    return _gtlWriter;
  }

  public static void setSuiteFilename(String suiteFilename) {
    _suiteFilename = suiteFilename;
  }

  private static String getSuiteFilename() {
    return _suiteFilename;
  }

  public static void setScriptName(String scriptNameStr) {
    _scriptName = scriptNameStr;
  }

  public static String getScriptName() {
    return _scriptName;
  }

  public static void setPerfTest(boolean isPerfTest) {
    _perfTest = isPerfTest;
  }

  public static boolean isPerfTest() {
    return _perfTest;
  }

  public static void addProperties(Map<String, String> jobProperties) {
    _properties.putAll(jobProperties);
  }

  /**
   * Returns the live shared map, so any change a caller makes is seen by every later reader.
   */
  public static Map<String, String> getProperties() {
    return _properties;
  }

  public static void addProperty(String name, String value) {
    if (_properties == null) {
      _properties = new HashMap<String, String>();
      _properties.put("$test", "true");
    }
    _properties.put(name, value);
  }

  public static void clearProperties() {
    // Replaces the map instead of clearing it, so a map obtained earlier from getProperties keeps
    // its old entries.
    _properties = new HashMap<String, String>();
    _properties.put("$test", "true");
  }

}
