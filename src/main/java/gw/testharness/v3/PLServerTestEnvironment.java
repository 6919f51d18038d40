/*
 * Server test environment that starts the test server at a chosen run level and checks the
 * database type. When the database started empty, it snapshots the database into shadow tables.
 * beforeTestSuite starts the server and then calls afterServerStarted. beforeRemoteExecution
 * resets the run level and saves or restores the EMPTY_DATASET_NAME baseline when the environment
 * class changes. The static restoreDBFromBackup, also used by PLNonSeleniumSmokeTestEnvironment,
 * restores a named dataset around a stop and restart of caching dependencies.
 */
package gw.testharness.v3;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.testharness.RunInDatabaseTestUtil;
import com.elnovio.testharness.TestGWServerJettyServer;
import com.elnovio.testharness.db.DBResetTool;

import gw.api.system.server.Runlevel;

import java.util.ArrayList;

@SuppressWarnings("unused")
public abstract class PLServerTestEnvironment extends PLTestEnvironment {

  /**
   * Dataset name for the baseline saved on the first remote run and restored on each environment
   * class change.
   */
  public static final String EMPTY_DATASET_NAME = "emptydataset";
  private static final Runlevel DEFAULT_RUNLEVEL = Runlevel.NODAEMONS;

  private Runlevel _runlevel;

  /**
   * The run level is fixed per instance and returned by getStartingRunlevel; the no-argument
   * constructor uses NODAEMONS.
   */
  public PLServerTestEnvironment(Runlevel runlevel) {
    _runlevel = runlevel;
  }

  public PLServerTestEnvironment() {
    this(DEFAULT_RUNLEVEL);
  }

  @Override
  public void beforeTestSuite() {
    super.beforeTestSuite();

    System.setProperty("server.running.tests", "true");
    System.setProperty("gw.server.mode", "dev");
    // Set before the server starts; the run level is stored as its enum ordinal.
    System.setProperty("server.runlevel", String.valueOf(getStartingRunlevel().ordinal()));

    try {
      TestGWServerJettyServer jettyServer = new TestGWServerJettyServer();
      jettyServer.start();
      jettyServer.setupBuildProperties();
      // The database type check runs after server start and before any backup.
      RunInDatabaseTestUtil.maybeVerifyDatabaseType();
      afterServerStarted();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void afterServerStarted() throws Exception {
    executeBeforeBackUpDatabase();
    // The shadow-table snapshot is taken only when the database started empty; otherwise no backup
    // is made here.
    if (DatabaseDependencies.getDatabase().isStartedFromEmptyDB()) {
      long start = System.currentTimeMillis();
      DBResetTool.getDBResetTool().saveDatabaseToShadowTables();
      PLLoggerCategory.SERVER_RUNLEVEL.info("Data saved to shadow tables in " + (System.currentTimeMillis() - start) + "ms");
    }
  }

  public Runlevel getStartingRunlevel() {
    return _runlevel;
  }

  /**
   * Runs the hook under the system services user's token and restores the previous token in
   * finally, even when the hook throws.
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

  /**
   * No-op by default; runs after the server starts and before the shadow-table backup.
   */
  protected void beforeBackUpDatabase() throws Exception {
  }

  @Override
  public void beforeRemoteExecution() throws Exception {
    super.beforeRemoteExecution();
    // Reset only when another environment class ran last; repeated runs of one class keep the
    // current state.
    if (this.LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS != getClass()) {
      InitTab.getInstance().setRunLevel(getStartingRunlevel());

      if (this.LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS == null) {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Initial remote execution, so saving off initial database tables.");
        DBResetTool.getDBResetTool().saveDatabaseToShadowTables(PLServerTestEnvironment.EMPTY_DATASET_NAME);
      } else {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Transitioning from environment class " + this.LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS + " to "
            + getClass() + ". Restoring from initial database tables.");
        restoreDBFromBackup(PLServerTestEnvironment.EMPTY_DATASET_NAME);
      }
      afterServerStarted();
    }

    // Recorded after the reset, so the next call compares against this class.
    this.LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS = getClass();
  }

  /**
   * Only started dependencies that are ImInUrData, other than the Database itself, are stopped and
   * restarted; the database stays running for the restore. Any failure to stop or start is
   * rethrown as RuntimeException, which ends the restore.
   */
  public static void restoreDBFromBackup(String dataset) {
    ServiceToken currentServiceToken = PLDependencies.getCommonDependencies().getServiceToken();
    long start = System.currentTimeMillis();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping dependencies that cache data");
    ArrayList<Startable> startedDependencies = InitTab.getInstance().getStartedDependencies();
    // Stops in reverse start order, e.g. started [A, B, C] stop as C, B, A, then restart as A, B,
    // C.
    for (int i = startedDependencies.size() - 1; i >= 0; i--) {
      Startable startable = startedDependencies.get(i);
      if (startable instanceof ImInUrData && !(startable instanceof Database)) {
        try {
          startable.stop();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }

    // The tables are restored while those dependencies are stopped.
    DBResetTool.getDBResetTool().restoreDatabaseFromShadowTables(dataset);

    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting dependencies that cache data");
    for (Startable startable : startedDependencies) {
      if (startable instanceof ImInUrData && !(startable instanceof Database)) {
        try {
          startable.start();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }

    // put back the service token saved before the restart
    PLDependencies.getCommonDependencies().setServiceToken(currentServiceToken);
    // The time logged covers the whole stop, restore and restart.
    PLLoggerCategory.SERVER_RUNLEVEL.info("Restarted dependencies and restored from shadow tables in " + (System.currentTimeMillis() - start) + "ms");
  }
}
