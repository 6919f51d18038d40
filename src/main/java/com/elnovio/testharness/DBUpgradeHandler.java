package com.elnovio.testharness;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.schema.UpgradeCallback;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.database.upgrade.step.DefaultDataFileImportCallback;
import com.elnovio.pl.system.database.upgrade.step.DefaultDataFileImporterImpl;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.testharness.db.DBResetTool;

import java.util.LinkedHashSet;

/**
 * A process-wide singleton callback that lets tests skip a schema upgrade by dropping the
 * database, and restore data from shadow tables.
 */
public class DBUpgradeHandler implements UpgradeCallback, DefaultDataFileImportCallback {

  private static DBUpgradeHandler _instance = null;
  private boolean _isAlreadyRestored;
  private final LinkedHashSet<String> _suffixes = new LinkedHashSet<String>(2);
  private boolean _didUpgrade = false;
  private boolean _dataSetPresentOnRestore = false;

  public static DBUpgradeHandler getInstance() {
    if (_instance == null) {
      throw new IllegalStateException("DBUpgradeHandler not yet registered.");
    } else {
      return _instance;
    }
  }

  /**
   * Sets up the Callbacks that prevent a database upgrade for optimizing unit tests.
   * This should be the very first database action taken in testing.  This also needs to be set up before
   * RunLevel sets up the database.
   */
  public static void register() {
    // Idempotent: a second call leaves the existing callbacks in place.
    if (_instance == null) {
      _instance = new DBUpgradeHandler();
      StandardDatabase.addCallback(_instance);
      DefaultDataFileImporterImpl.setCallbackForTests(_instance);
    }
  }

  /**
   * Returns true to tell the upgrader to skip the upgrade, and only does so after the stale
   * database was successfully dropped. Upgrade tests, an empty schema and -DdoNotResetDatabase all
   * let the upgrade run.
   */
  public boolean beforeUpgrade(SchemaVersion currentSchemaVersion, SchemaVersion targetSchemaVersion) {
    boolean ignoreUpgrade = false;
    if (!isRunningUpgradeTest() && currentSchemaVersion.hasVersion() && !doesUserWantToPreventDatabaseReset()) {
      try {
        dropDB();
        ignoreUpgrade = true;
      } catch (Exception e) {
        PLLoggerCategory.SERVER_DATABASE.info(e.getMessage());
                //If after trying to drop the database we get an exception, let PL attempt to upgrade.
      }
    }
    return ignoreUpgrade;
  }

  private void dropDB() {
    PLLoggerCategory.SERVER_DATABASE.info("Dropping the out of date database for tests");
    recreateDatabaseAfterShuttingDownConnectionPool();
  }

  /**
   * Once set, isDidUpgradeOrDataSetNotPresent reports true until clearDatasetFlags or
   * upgradeNotRequired clears it.
   */
  public void afterUpgrade(SchemaVersion currentSchemaVersion) {
    _didUpgrade = true;
  }

  public void defaultDataImported() {
    // Saves with a null suffix, unlike saveDatabase(), which uses the current dataset suffix.
    saveDatabase(null);
  }

  public void upgradeNotRequired(SchemaVersion currentSchemaVersion) {
    restoreFromShadowTables();
    _didUpgrade = false; // clear upgrade flag
  }

  public void databaseStart() {

  }

  /**
   * Returns false after recreating the database, so the error is not ignored. It returns true when
   * the reset is suppressed or an upgrade test is running.
   */
  public boolean schemaError(UpgradeException ex) {
    boolean ignoreError = true;
    if (!isRunningUpgradeTest() && !doesUserWantToPreventDatabaseReset()) {
      ex.printStackTrace();
      this.recreateDatabaseAfterShuttingDownConnectionPool();
      ignoreError = false;
    }
    return ignoreError;
  }

  private boolean doesUserWantToPreventDatabaseReset() {
    return System.getProperty("doNotResetDatabase") != null;
  }

  /**
   * The pool is reloaded only if one existed before, so an unset pool stays unset.
   */
  private void recreateDatabaseAfterShuttingDownConnectionPool() {
    StandardDatabase database = (StandardDatabase) DatabaseDependencies.getDatabase();
    ConnectionPool connectionPool = database.getConnectionPool();
    boolean cpSetUp = false;
    if (connectionPool != null) {
      cpSetUp = true;
      connectionPool.disconnectFromDatabase();// Db can't be dropped from code until all associated connections
                                              // are closed
    }
    getDBResetTool().recreateDatabase();
    if (cpSetUp) {
      database.resetConnectionFactory();
      database.loadConnectionPool();
    }
  }

  public void setIsRunningUpgradeTest(boolean isRunningUpgradeTest) {
    // Stored as a system property rather than a field, so the static checks and any other reader
    // see it.
    System.setProperty("server.running.upgrade.test", String.valueOf(isRunningUpgradeTest));
  }

  public void setIsAlreadyRestored(boolean isAlreadyRestored) {
    _isAlreadyRestored = isAlreadyRestored;
  }

  /**
    * Restores the database from the shadow tables saved for the current dataset suffix and
    * records whether that dataset was present.
    */
  private void restoreFromShadowTables() {
    // The restore is skipped once setIsAlreadyRestored(true) has been called, and the previous
    // presence flag is kept.
    if (!doesUserWantToPreventDatabaseReset() && !isRunningUpgradeTest() && Upgrader.usingShadowTables() && !_isAlreadyRestored) {
      _dataSetPresentOnRestore = getDBResetTool().restoreDatabaseFromShadowTables(getDBSuffix());
    }
  }

  public void saveDatabase() {
    saveDatabase(getDBSuffix());
  }

  private static void saveDatabase(String suffix) {
    if (!isRunningUpgradeTest() && Upgrader.usingShadowTables()) {
      getDBResetTool().saveDatabaseToShadowTables(suffix);
    }
  }

  private static boolean isRunningUpgradeTest() {
    return "true".equals(System.getProperty("server.running.upgrade.test"));
  }

  /**
   * Get the minimal db suffix required to uniquely identify the current dataset.
   * @return the dataset suffix.
   */
  public String getDBSuffix() {
    // Joins the suffixes in insertion order with "_", so "a" then "b" gives "a_b". No suffixes
    // gives "".
    StringBuilder suffix = new StringBuilder();
    boolean first = true;
    for (String s : _suffixes) {
      if (first) {
        first = false;
      } else {
        suffix.append("_");
      }
      suffix.append(s);
    }
    return suffix.toString();
  }

  public void setDBSuffix(String suffix) {
    // A duplicate suffix keeps its original position.
    if (!_suffixes.contains(suffix)) {
      _suffixes.add(suffix);
    }
  }

  public void restoreDBSuffix() {
    _suffixes.clear();
  }

  public void clearDatasetFlags() {
    _didUpgrade = false;
    // Makes isDidUpgradeOrDataSetNotPresent return false until an upgrade or a failed restore says
    // otherwise.
    _dataSetPresentOnRestore = true; // mark as true so we can work when no backup is required.
  }

  public boolean isDidUpgradeOrDataSetNotPresent() {
    return _didUpgrade || !_dataSetPresentOnRestore;
  }

  private static DBResetTool getDBResetTool() {
    return DBResetTool.getDBResetTool();
  }

}
