package com.elnovio.testharness.v3;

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
import gw.util.concurrent.LocklessLazyVar;
import gw.testharness.v3.PLServerTestEnvironment;
import gw.testharness.v3.PLTestEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * {@link PLTestEnvironment} base class that handles startup of a {@link TestGWServerJettyServer} which is used by
 * all other PL smoketests.
 */
public abstract class PLSmokeTestEnvironment extends PLTestEnvironment {

  private boolean _isBrowserMode;
  private boolean _minimizeWindow;
  private boolean _runEachTestInNewBrowser;

  /**
   * Resolved by name on first use so the browser delegate class is needed only in browser mode;
   * its absence then fails with IllegalStateException.
   */
  private LocklessLazyVar<EnvironmentDelegate> _browserEnvironment = new LocklessLazyVar<EnvironmentDelegate>() {
    @Override
    protected EnvironmentDelegate init() {
      if (_isBrowserMode) {
        try {
          Class<?> cls = Class.forName("com.elnovio.testharness.v3.BrowserEnvironmentDelegate");
          return (EnvironmentDelegate) cls.newInstance();
        } catch (ReflectiveOperationException ex) {
          throw new IllegalStateException("Browser mode smoketests requested but not available.", ex);
        }
      }
      return EnvironmentDelegate.NOOP;
    }
  };


  public PLSmokeTestEnvironment() {
    // Defaults come from the SmokeTestRuntime settings of the current VM.
    this(SmokeTestRuntime.isBrowserMode(), SmokeTestRuntime.shouldMinimizeWindow(), SmokeTestRuntime.shouldRunEachTestInNewBrowser());
  }

  public PLSmokeTestEnvironment(boolean browserMode, boolean minimizeWindow, boolean runEachTestInNewBrowser) {
    _isBrowserMode = browserMode;
    _minimizeWindow = minimizeWindow;
    _runEachTestInNewBrowser = runEachTestInNewBrowser;
  }

  @Override
  public void initializeTypeSystem() {
    super.initializeTypeSystem();

    // configure the SmokeTestRuntime in this VM as well
    SmokeTestRuntime.init(_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser);
  }

  @Override
  public Map<String, String> getRequiredProperties() {
    // TreeMap keeps keys sorted; the map stays empty when browser mode is off.
    Map<String, String> properties = new TreeMap<>();
    if (_isBrowserMode) {
      // pass both the keys and the current values of the browser automator system properties
      for (String key : BrowserAutomatorUtil.getBrowserAutomatorPropertyKeys()) {
        // A property unset in this VM is passed with a null value.
        properties.put(key, System.getProperty(key));
      }
    }
    return properties;
  }

  @Override
  public void beforeTestSuite() {
    super.beforeTestSuite();

    SmokeTestRuntime.init(_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser);

    // Marks the server as running tests
    System.setProperty("server.running.tests", "true");

    // Runs the server in dev mode
    System.setProperty("gw.server.mode", "dev");

    // Startup runlevel
    System.setProperty("server.runlevel", String.valueOf(getStartingRunlevel().ordinal()));

    // Start the server
    try {
      TestGWServerJettyServer jettyServer = new TestGWServerJettyServer();
      jettyServer.start();
      jettyServer.setupBuildProperties();
      // Runs after the server starts so the shadow tables hold the data present after startup.
      afterServerStarted();
    } catch (Exception e) {
      // Wraps checked startup failures, since beforeTestSuite cannot throw them.
      throw new RuntimeException(e);
    }
  }

  /**
   * @return the runlevel to start the test suite with. This defaults to {@link Runlevel#NODAEMONS} but may be overridden by subclasses.
   */
  public Runlevel getStartingRunlevel() {
    return Runlevel.NODAEMONS;
  }

  /**
   * Hook method for additional setup after the server starts. Backs up the database to the shadow tables.
   *
   * @throws Exception if an exception occurs in the additional setup.
   */
  public void afterServerStarted()  throws Exception {

    // Must run before the backup so data it creates becomes part of the saved shadow copy.
    executeBeforeBackUpDatabase();

    long start = System.currentTimeMillis();
    DBResetTool.getDBResetTool().saveDatabaseToShadowTables();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Data saved to shadow tables in " + (System.currentTimeMillis() - start) + "ms");
  }

  @Override
  public void beforeRemoteExecution() throws Exception {
    super.beforeRemoteExecution();

    // Repeated runs of the same environment class skip the runlevel change, restore and backup.
    if (LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS != this.getClass()) {
      // bring the server to the starting runlevel of this environment
      InitTab.getInstance().setRunLevel(getStartingRunlevel());

      // The first remote environment saves the initial database; later switches restore from that
      // copy before their own setup.
      if (LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS == null) {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Initial remote execution, so saving off initial database tables.");

        // remote env just initialized for the first time, so back up the initial database to handle subsequent env switches
        DBResetTool.getDBResetTool().saveDatabaseToShadowTables("emptydataset");
      } else {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Transitioning from environment class " + LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS + " to " + this.getClass() + ". Restoring from initial database tables.");

        // remote env switched, so now restore the initial database state
        PLServerTestEnvironment.restoreDBFromBackup("emptydataset");
      }

      afterServerStarted();
    }

    // Set after the setup above, so a failure there leaves the previous class recorded.
    LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS = this.getClass();

    SmokeTestRuntime.init(_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser);

    _browserEnvironment.get().beforeRemoteExecution();
  }

  @Override
  public void afterRemoteExecution() throws Exception {
    // Browser teardown runs before the superclass teardown, the reverse of setup order.
    _browserEnvironment.get().afterRemoteExecution();

    super.afterRemoteExecution();
  }

  /**
   * Notifies the browser environment delegate when the test suite finishes.
   */
  @Override
  public void afterTestSuite() {
    _browserEnvironment.get().afterTestSuite();

    super.afterTestSuite();
  }

  @Override
  public Object[] getConstructorArguments() {
    // Order must match the three-argument constructor so the environment can be rebuilt with the
    // same flags.
    return new Object[]{_isBrowserMode, _minimizeWindow, _runEachTestInNewBrowser};
  }

  /**
   * Hook method for additional setup that needs to happen before the database is backed up i.e. to save the data to shadow tables.
   * By default this method does nothing.
   *
   * @throws Exception
   */
  protected void beforeBackUpDatabase() throws Exception {
  }

  /**
   * If the app specifies support for zone data for smoke tests then this method will start the configured zone and import the
   * data defined in the {@code DataImportTestUtil}.
   * If the app does not support zone data then this method is a no-op.
   *
   * @throws Exception if an exception occurs while importing the zone data.
   */
  protected void importZoneData() throws Exception {
    if (ZoneImportHelper.appSupportsZoneData()) {
      PLDependencies.getZoneConfiguration().start();
      DataImportTestUtil.importZoneData();
    }
  }

  /**
   * Executes {@code beforeBackUpDatabase} with an authenticated service token for the system services user, then
   * restores the original service token.
   *
   * @throws Exception if anything goes wrong while executing {@code beforeBackUpDatabase}.
   */
  private void executeBeforeBackUpDatabase() throws Exception {
    // Current token is saved so the system services token is used only while the hook runs.
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    ServiceToken internalServiceToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    PLDependencies.getCommonDependencies().setServiceToken(internalServiceToken);
    try {
      beforeBackUpDatabase();
    } finally {
      // Restored in finally so a failing hook does not leave the elevated token in place.
      PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
    }
  }
}
