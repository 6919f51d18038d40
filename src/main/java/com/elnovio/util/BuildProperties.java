package com.elnovio.util;

import gw.pl.util.FileUtil;
import gw.pl.util.GWProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Holds the contents of the properties file created by the build process.
 */
public class BuildProperties {

  // Enable runtime environment
  private static final String PROPERTY_DEVHOME = "dev.home";
  private static final String PROPERTY_DEPOTHOME = "gw.branch";
  private static final String PROPERTY_CONFIGENVHOME = "configenv.home";
  private static final String PROPERTY_CONFIGENV_ENABLE = "configenv.enable";
  private static final String PROPERTY_CONFIGENV_SUPPORT_FILES = "configenv.support.files";
  private static final String PROPERTY_CONFIGENV_EXPLODED_TEST_JARS = "configenv.exploded.test.jars";
  private static final String PROPERTY_RELEASE_TESTING = "server.running.release.tests";
  private static final String PROPERTY_TEST_IN_HARNESS = "server.running.tests.in.harness";

  // TestRunner property
  private static final String PROPERTY_TESTRUNNER_LOGGINGPROPS = "testrunner.logging.properties";
  private static final String PROPERTY_TESTRUNNER_LOGGING_CONFIG_DIR = "testrunner.logging.config.dir";

  // scmtesting property
  public static final String PROPERTY_SCMTESTING_HOME = "scmtesting.home";

  private static final String PROPERTY_IGNORE_DATABASE_ANNOTATION = "ignore.database.annotation";
  private static final String PROPERTY_CONFIGENV_TESTCLASS_FILES = "configenv.testclass.files";

  // Performance tests
  public static final String PROPERTY_PERF_WEBAPP_CONTEXT_ROOT = "perf.webapp.context.root";
  public static final String PROPERTY_MULTI_APP_REMOTE_URL = "multiapp.remote.url";

  private static final String BUILD_PROPERTIES = "build.properties";

  private static String getProperty(String prop) {
    return getProperty(prop, null);
  }

  public static void setProperty(String prop, String value) {
    getProperties().put(prop, value);
  }

  private static String getProperty(String prop, String defval) {
    String result = getProperties().getProperty(prop);
    if (result == null) {
      // Values in build.properties take precedence; GWProperties is consulted only when the key is
      // absent there.
      result = GWProperties.instance().getProperty(prop, defval);
    }
    return result;
  }

  public static boolean isDevEnvironment() {
    // False is returned if configenv is enabled.
    return !Boolean.parseBoolean(System.getProperty(PROPERTY_CONFIGENV_ENABLE));
  }

  public static void assertDevEnvironment(String methodSignature) {
    // Uses a Java assert, so the check only runs when assertions are enabled; otherwise the call
    // is a no-op.
    assert isDevEnvironment() : methodSignature + " can only be used in development environment. "
      + "Use methods provided in TestEnvironment instead";
  }

  public static void assertNotDevEnvironment(String methodSignature) {
    assert !isDevEnvironment() : methodSignature + " cannot be used in development environment. "
      + "Use methods provided in TestEnvironment instead";
  }

  /**
   * Load properties from default location. If the properties file exists but cannot be read
   * IllegalStateException is thrown.
   */
  private static Properties getProperties() {
    // Lazily loaded once and cached; not synchronized, so concurrent first calls may each load the
    // file.
    if (_propsInstance == null) {
      Properties buildProps = new Properties();
      // Outside the dev environment the cache stays an empty Properties, so every lookup falls
      // through to GWProperties.
      if (isDevEnvironment()) {
        // when in the dev environment, build.properties lives in the dev root.
        String devhome = System.getProperty(PROPERTY_DEVHOME, ".");
        String buildPropsFile = devhome + File.separator + BUILD_PROPERTIES;
        // A missing file is not an error and leaves the properties empty; only a file that exists
        // but cannot be read throws.
        if (new File(buildPropsFile).exists()) {
          try {
            // The stream is not closed here.
            buildProps.load(new FileInputStream(buildPropsFile));
          } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
          }
        }
      }
      _propsInstance = buildProps;

    }
    return _propsInstance;
  }

  public static String getDevHome() {
    assertDevEnvironment(PROPERTY_DEVHOME);
    String devhome = getProperty(PROPERTY_DEVHOME);
    if (devhome == null) {
      // If no ancestor qualifies, findDevHome returns null and getAbsolutePath throws
      // NullPointerException.
      devhome = findDevHome(new File(".")).getAbsolutePath();
      // Cached in the build properties so later calls skip the directory walk.
      setProperty(PROPERTY_DEVHOME, devhome);
    }
    return devhome;
  }

  private static File findDevHome(File dir) {
    // A directory qualifies when its "platform" or "modules" subdirectory holds a modules.xml; the
    // search then climbs to parent directories up to the filesystem root.
    if (looksLikeAModuleGroupDir(new File(dir, "platform"))
      || looksLikeAModuleGroupDir(new File(dir, "modules"))) {
      return dir;
    } else {
      File parentDir = dir.getAbsoluteFile().getParentFile();
      if (parentDir != null) {
        return findDevHome(parentDir);
      } else {
        return null;
      }
    }
  }

  private static boolean looksLikeAModuleGroupDir(File dir) {
    return FileUtil.isFile(new File(dir, "modules.xml"));
  }

  /**
   * Returns the configenv home folder.
   */
  public static String getConfigenvHome() {
    assertNotDevEnvironment(PROPERTY_CONFIGENVHOME);
    return getProperty(PROPERTY_CONFIGENVHOME);
  }

  public static String getAppName() {
    return getProperty("app.name");
  }

  /**
   * Returns the location of the tomcat installation
   */
  public static String getTomcatHome() {
    assertDevEnvironment("tomcat.home");
    // The fallback is computed eagerly, so getDevHome runs, and may walk directories, even when
    // tomcat.home is set.
    return getProperty("tomcat.home", getDevHome() + File.separator + "tomcat");
  }

  /**
   * Returns the location of the tomcat base
   */
  public static String getTomcatBase() {
    assertDevEnvironment("tomcat.base");
    return getProperty("tomcat.base", getTomcatHome());
  }


  /**
   * Returns true if junit.logging is true. False otherwise.
   */
  public static boolean getJUnitLogging() {
    String logging = getProperty("junit.logging");
    return logging != null && logging.equalsIgnoreCase("true");
  }

  /**
   * Returns the location of the java home directory
   */
  public static String getJavaHome() {
    return getProperty("java.home");
  }

  /**
   * Returns the root where configenv support files are to be loaded.
   *
   * @return path to root or null when not set.
   */
  public static String getConfigenvSupportFilesRoot() {
    return getProperty(PROPERTY_CONFIGENV_SUPPORT_FILES);
  }

  /**
   * Returns the location of the logging properties for the test runner
   *
   * @return path or null when not set.
   */
  public static String getTestRunnerLoggingProps() {
    return getProperty(PROPERTY_TESTRUNNER_LOGGINGPROPS);
  }

  /**
   * Returns the directory holding the logging configuration for the test runner
   *
   * @return path or null when not set.
   */
  public static String getTestRunnerLoggingConfigDir() {
    return getProperty(PROPERTY_TESTRUNNER_LOGGING_CONFIG_DIR);
  }

  /**
   * Returns the root of the installation: the dev home in the dev environment, the configenv home otherwise.
   */
  public static File getRootDir() {
    return new File(isDevEnvironment() ? getDevHome() : getConfigenvHome());
  }

  public static String getSCMTestingHome() {
    return getProperty(PROPERTY_SCMTESTING_HOME);
  }

  public static boolean isReleaseTesting() {
    String prop = getProperty(PROPERTY_RELEASE_TESTING);
    // Any value other than a case-insensitive "true" counts as false.
    return prop != null && Boolean.parseBoolean(prop);
  }

  /**
   * Returns whether this is running as harness tests
   *
   * @return true iff running as harness tests.
   */
  public static boolean isTestInHarness() {
    String prop = getProperty(PROPERTY_TEST_IN_HARNESS);
    return prop != null && Boolean.parseBoolean(prop);
  }

  public static String getIgnoreDatabaseAnnotation(final String defaultValue) {
    return getProperty(PROPERTY_IGNORE_DATABASE_ANNOTATION, defaultValue);
  }

  public static String getConfigenvTestclassFilesRoot() {
    return getProperty(PROPERTY_CONFIGENV_TESTCLASS_FILES);
  }

  public static String getPerfWebappContextRoot() {
    return getProperty(PROPERTY_PERF_WEBAPP_CONTEXT_ROOT);
  }

  public static String getMultiAppRemoteURL() {
    return getProperty(PROPERTY_MULTI_APP_REMOTE_URL);
  }

  private static Properties _propsInstance = null;
}
