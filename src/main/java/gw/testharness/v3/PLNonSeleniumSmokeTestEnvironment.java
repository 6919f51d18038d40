/*
 * Smoke-test environment that starts the test server inside the test process and applies the
 * browser-mode, minimise-window and new-browser-per-test flags to SmokeTestRuntime. It backs up
 * the database into shadow tables once the server has started. beforeTestSuite starts the server
 * and then calls afterServerStarted. beforeRemoteExecution resets the run level and saves or
 * restores the database when the environment class differs from the last one.
 * getConstructorArguments returns the three flags in the order of the three-argument constructor.
 */
package gw.testharness.v3;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.testharness.BrowserAutomatorUtil;
import com.elnovio.testharness.SmokeTestRuntime;
import com.elnovio.testharness.TestGWServerJettyServer;
import com.elnovio.testharness.db.DBResetTool;

import gw.api.system.server.Runlevel;
import gw.api.util.DataImportTestUtil;
import gw.api.webservice.zone.ZoneImportHelper;

import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unused")
public abstract class PLNonSeleniumSmokeTestEnvironment extends PLTestEnvironment {

  private boolean _isBrowserMode;
  private boolean _minimizeWindow;
  private boolean _runEachTestInNewBrowser;

  /**
   * Takes all three flags from SmokeTestRuntime's current settings.
   */
  public PLNonSeleniumSmokeTestEnvironment() {
    this(
        SmokeTestRuntime.isBrowserMode(),
        SmokeTestRuntime.shouldMinimizeWindow(),
        SmokeTestRuntime.shouldRunEachTestInNewBrowser()
    );
  }

  public PLNonSeleniumSmokeTestEnvironment(boolean browserMode, boolean minimizeWindow, boolean runEachTestInNewBrowser) {
    _isBrowserMode = browserMode;
    _minimizeWindow = minimizeWindow;
    _runEachTestInNewBrowser = runEachTestInNewBrowser;
  }

  @Override
  public void initializeTypeSystem() {
    super.initializeTypeSystem();
    // SmokeTestRuntime.init is also called in beforeTestSuite and beforeRemoteExecution, so the
    // runtime reflects this instance's flags whichever entry point runs.
    SmokeTestRuntime.init(_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser);
  }

  @Override
  public Map<String, String> getRequiredProperties() {
    Map<String, String> properties = new TreeMap<>();
    // Browser automator keys are copied only in browser mode; a key with no system property is
    // stored with a null value. In server mode the map is empty.
    if (_isBrowserMode) {
      for (String key : BrowserAutomatorUtil.getBrowserAutomatorPropertyKeys()) {
        properties.put(key, System.getProperty(key));
      }
    }
    return properties;
  }

  @Override
  public void beforeTestSuite() {
    super.beforeTestSuite();
    SmokeTestRuntime.init(_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser);

    // These properties are set before the server starts; the run level is stored as its enum
    // ordinal.
    System.setProperty("server.running.tests", "true");
    System.setProperty("gw.server.mode", "dev");
    System.setProperty("server.runlevel", String.valueOf(getStartingRunlevel().ordinal()));

    try {
      TestGWServerJettyServer jettyServer = new TestGWServerJettyServer();
      jettyServer.start();
      jettyServer.setupBuildProperties();
      afterServerStarted();
    } catch (Exception e) {
      // Checked exceptions are wrapped because beforeTestSuite declares none.
      throw new RuntimeException(e);
    }
  }

  public Runlevel getStartingRunlevel() {
    return Runlevel.NODAEMONS;
  }

  /**
   * The hook runs first, so data it creates is in the shadow-table backup. Unlike
   * PLServerTestEnvironment, the backup is taken whether or not the database started empty.
   */
  public void afterServerStarted() throws Exception {
    executeBeforeBackUpDatabase();
    long start = System.currentTimeMillis();
    DBResetTool.getDBResetTool().saveDatabaseToShadowTables();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Data saved to shadow tables in " + (System.currentTimeMillis() - start) + "ms");
  }

  @Override
  public void beforeRemoteExecution() throws Exception {
    super.beforeRemoteExecution();
    // Reset happens only when a different environment class ran last; repeated runs of the same
    // class keep the current server and database state.
    if (LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS != getClass()) {
      InitTab.getInstance().setRunLevel(getStartingRunlevel());

      // Null means the first remote run, whose tables become the EMPTY_DATASET_NAME baseline. A
      // later class change restores that baseline before afterServerStarted runs for the new
      // class.
      if (LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS == null) {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Initial remote execution, so saving off initial database tables.");
        DBResetTool.getDBResetTool().saveDatabaseToShadowTables(PLServerTestEnvironment.EMPTY_DATASET_NAME);
      } else {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Transitioning from environment class " +
            LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS + " to " + getClass() + ". Restoring from initial database tables.");
        PLServerTestEnvironment.restoreDBFromBackup(PLServerTestEnvironment.EMPTY_DATASET_NAME);
      }

      afterServerStarted();
    }

    // Recorded after the reset, so the next call compares against this class.
    LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS = getClass();
    SmokeTestRuntime.init(_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser);
  }

  @Override
  public Object[] getConstructorArguments() {
    return new Object[] { _isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser };
  }

  /**
   * Override this method to do operations on your application after all dependencies start, but before the database is backed up into shadow tables
   */
  protected void beforeBackUpDatabase() throws Exception {
  }

  /**
   * Starts the zone configuration before importing zone data; does nothing when the app has no
   * zone data.
   */
  protected void importZoneData() throws Exception {
    if (ZoneImportHelper.appSupportsZoneData()) {
      PLDependencies.getZoneConfiguration().start();
      DataImportTestUtil.importZoneData();
    }
  }

  /**
   * Runs the hook under an authenticated token for the system services user. The finally block
   * puts the previous token back even when the hook throws.
   */
  private void executeBeforeBackUpDatabase() throws Exception {
    ServiceToken originalServiceToken = PLDependencies.getCommonDependencies().getServiceToken();
    ServiceToken token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    PLDependencies.getCommonDependencies().setServiceToken(token);
    try {
      beforeBackUpDatabase();
    } finally {
      PLDependencies.getCommonDependencies().setServiceToken(originalServiceToken);
    }
  }
}
