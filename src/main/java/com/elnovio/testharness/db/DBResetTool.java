/*
 * Prepares test databases through a static factory that picks a database-specific subclass from
 * the current DB type. Each subclass supplies recreate, backup, restore and connection details.
 * This base class handles restoring from and saving to shadow tables, building backup file names,
 * and running raw SQL over connections opened with DriverManager. The public constructor starts
 * system and database configuration first and requires a DBCP pool before reading DBInfo.
 * Shadow-table methods start the database's dependent services on demand. main parses the command
 * line, runs one action and exits with 0, or with -1 on failure.
 */
package com.elnovio.testharness.db;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.datamodel.DataModelTestHarnessSupport;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.testharness.mock.GosuUtil;

import gw.logging.LogLevel;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.ServletProperties;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;

/**
 * This class encapsulates all the database setup that needs to happen to support tests.
 */
public abstract class DBResetTool {
  /**
   * When these system properties are unset or empty, getRootBackupDirAsSeenByDB and
   * getRootBackupDirAsSeenLocally fall back to the same temp-dir default.
   */
  public static final String DIR_PATH_ON_DB_PROP = "gw.dirpath.db";
  public static final String DIR_PATH_LOCAL_PROP = "gw.dirpath.local";

  protected static final String LOG_MSG_EXECUTING_STATEMENT = "Executing SQL statement: ";
  /**
   * Appended to every backup name for both the client and server file paths, so a backup named
   * nightly becomes nightly.dat.
   */
  protected static final String DEFAULT_BACKUP_FILE_EXTENSION = ".dat";

  /**
   * main logs this at INFO only after its selected action returns without throwing; it is never
   * logged when only help is printed.
   */
  private static final String DB_RESET_OK =
      "DatabaseReset:OK";

  /**
   * Either read from DBInfo.getDBInfo() after configuration is initialized, or injected by the
   * test constructor.
   */
  private final DBInfo _dbInfo;

  /**
   * The backup dir on the "client". For SQL server, the backup/restore occurs
   * on a different machine from where the Test Harness tool is running. 
   */
  private final String _backupDirClient;          
  
  /**
   * The backup dir as seen from the DB machine/client. For SQL server, this will be different
   * from 'backupDirClient'. All script execution is remote and so the script must contain the "server" view of
   * the file path.
   */
  private final String _backupDirServer;
  
  /**
   * All eight options are built once in the static initializer below and registered by main on
   * each run.
   */
  private static final Option RECREATEDB_NO_UPGRADE_OPT;
  private static final Option CLEANDB_OPT;
  private static final Option CLEANTESTDB_OPT;
  private static final Option BACKUPDB_OPT;
  private static final Option RESTOREDB_OPT;
  private static final Option ATTACHDB_OPT;
  private static final Option DETACHDB_OPT;
  private static final Option HELP_OPT;

  static {
    // OptionBuilder keeps its settings in static state that create() consumes, so each with/has
    // call must come just before the create it belongs to.
    OptionBuilder.withDescription("drop the database from and recreate without upgrading");
    RECREATEDB_NO_UPGRADE_OPT = OptionBuilder.create("recreatedb_no_upgrade");

    OptionBuilder.withDescription("restore the database from the shadow tables");
    CLEANDB_OPT = OptionBuilder.create("cleandb");

    OptionBuilder.withDescription("restore the database from the shadow tables for test db");
    CLEANTESTDB_OPT = OptionBuilder.create("cleantestdb");

    // backupdb, restoredb and attachdb each take one value, which main reads with getOptionValue
    // and passes on as the backup name.
    OptionBuilder.withArgName("name");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(
        "backup the database from a named (non-default, non-versioned) backup");
    BACKUPDB_OPT = OptionBuilder.create("backupdb");

    OptionBuilder.withArgName("name");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(
        "restore the database from a named (non-default, non-versioned) backup");
    RESTOREDB_OPT = OptionBuilder.create("restoredb");

    OptionBuilder.withArgName("name");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(
        "attach the database from a named database data (mdf) file");
    ATTACHDB_OPT = OptionBuilder.create("attachdb");

    // main parses this value with Boolean.parseBoolean, so any value other than a case-insensitive
    // "true" means no stats are collected.
    OptionBuilder.withArgName("collectStatsBeforeDetach");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription(
        "detach the database and optionally collects stats before detach");
    DETACHDB_OPT = OptionBuilder.create("detachdb");

    OptionBuilder.withDescription("print this message");
    HELP_OPT = OptionBuilder.create("help");
  }

  /**
   * It is a little convoluted, but the reset function must go through the database connection pool.
   * This means the connection pool needs to be initialized before the db type is determined. So,
   * the config is initialized here before doing anything else.
   */
  protected DBResetTool(String backupDirClient, String backupDirServer) {
    // If the pool is not DBCP, initDatabaseConfig throws IllegalArgumentException here and no tool
    // is constructed.
    initDatabaseConfig();
    _dbInfo = DBInfo.getDBInfo();
    _backupDirClient = backupDirClient;
    _backupDirServer = backupDirServer;
  }
  
  /**
   * Skips initDatabaseConfig entirely, so it needs no system or database configuration; the caller
   * supplies the DBInfo.
   */
  @VisibleForTesting
  DBResetTool(DBInfo dbInfo, String backupDirClient, String backupDirServer){
    _dbInfo = dbInfo;
    _backupDirClient = backupDirClient;
    _backupDirServer = backupDirServer;
  }

  /**
   * Each stage is initialized only when it is missing, so repeat calls (main calls this and then
   * the constructor calls it again) only re-run the DBCP check.
   */
  private static void initDatabaseConfig() {
    if (!(ServerDependencies.getSystemConfiguration() instanceof SystemConfigurationImpl)) {
      SystemConfigurationImpl.initialize();
      try {
        ServerDependencies.getSystemConfiguration().setLogErrors(true);
        ServerDependencies.getSystemConfiguration().start();
      } catch (Exception e) {
        // Start failures from either stage are wrapped in an unchecked exception, which aborts
        // construction.
        throw new RuntimeException("Could not start system configuration", e);
      }
    }

    if (DatabaseDependencies.getDatabaseConfiguration() == null) {
      DatabaseConfiguration.init();
      try {
        DatabaseDependencies.getDatabaseConfiguration().start();
      } catch (Exception e) {
        throw new RuntimeException("Could not start database configuration", e);
      }
    }
    
    // Runs on every call, even when both configurations already existed.
    if(!DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().isDBCPConnectionPool()){
      throw new IllegalArgumentException("Reset tool can only be used if the connection pool is dbcp");
    }
  }

  /**
   * Factory method to return the reset tool specific to the database type (H2, ORACLE, etc.)
   */
  public static DBResetTool getDBResetTool() {
    // Uses the system-property paths, or the temp-dir default for whichever property is missing.
    return getDBResetTool(getRootBackupDirAsSeenLocally(), getRootBackupDirAsSeenByDB());
  }
  public static DBResetTool getDBResetTool(String backupDirClient, String backupDirServer) {
    // Each of the four supported types maps to its own subclass; any other type throws
    // IllegalStateException.
    DBType dbtype = DBType.getCurrentType();
    DBResetTool tool;
    switch (dbtype) {
      case SQL_SERVER:
        tool = new MicrosoftResetTool(backupDirClient, backupDirServer);
        break;
      case ORACLE:
        tool = new OracleResetTool(backupDirClient, backupDirServer);
        break;
      case H2:
        tool = new H2ResetTool(backupDirClient, backupDirServer);
        break;
      case POSTGRESQL:
        tool = new PostgreSQLResetTool(backupDirClient, backupDirServer);
        break;
      default:
        throw new IllegalStateException("Unknown DBType: " + dbtype);
    }
    return tool;
  }

  /**
   * Return the directory where backup files are accessible from the perspective of this node (ie,
   * the node where the Test Harness tool is running). Depending on where the tool is running
   * there are different semantics.
   * 1) In local client mode, this returns the location where server (local) will be able one day
   * access the backup.
   * 2) Otherwise (remote client) this returns the location where the remote server, which is
   * talking to the Database, will be able to access the backup.
   * In either case, the "name" of the backup (the module name) is not included in the returned
   * value.
   */
  public static String getRootBackupDirAsSeenLocally() {
    // Either an unset or an empty property falls back. For example, -Dgw.dirpath.local= behaves as
    // if it were absent.
    String value = System.getProperty(DIR_PATH_LOCAL_PROP);
    if (StringUtils.isEmpty(value)){
      value = getDefaultLocalBackupLocation();
    }
    return value;
  }

  public static String getRootBackupDirAsSeenByDB() {
    // Because both getters share one fallback, the client and server views of the backup dir are
    // identical unless a property is set.
    String value = System.getProperty(DIR_PATH_ON_DB_PROP);
    if (StringUtils.isEmpty(value)){
      value = getDefaultLocalBackupLocation();
    }
    return value;
  }

  private static String getDefaultLocalBackupLocation(){
    // Creates dbbkup under the webapp temp dir and returns its absolute path whether or not mkdirs
    // created it; mkdirs returns false when the directory already exists.
    File backupDir = new File(ServletProperties.getWebappContextTempDir(), "dbbkup");
    backupDir.mkdirs();
    return backupDir.getAbsolutePath();
  }

  public abstract void recreateDatabase();
  public abstract String backupDatabase(String backupName);

  public void restoreDatabase(DbBackupInfo dbBackupInfo, boolean fromUpgradeBackup) {
    // Maps the flag to the type string "upgrade", or to null for a normal restore, before calling
    // the abstract overload.
    String backupType = (fromUpgradeBackup) ? "upgrade" : null;
    restoreDatabase(dbBackupInfo, backupType);
  }

  public abstract void restoreDatabase(DbBackupInfo dbBackupInfo, String backupType);

  public abstract String getDBSpecificInfoForBackupRestore();

  public abstract String getConnectionURL();
  protected abstract String getConnectionUser();
  protected abstract String getConnectionPassword();

  /**
   * A pay-load to contain the arguments for backup and restore.
   */
  public static class DbBackupInfo {
    /**
     * The fields are protected and non-final, so code in the package or in subclasses can reassign
     * them after construction.
     */
    protected String _name;
    protected String _location;

    public DbBackupInfo(String backupFileName, String backupLocation) {
      _name = backupFileName;
      _location = backupLocation;
    }

    public String name() {
      return _name;
    }

    public String location() {
      return _location;
    }
  }

  /**
   * Drops all data from the source tables and copies the data from the test (shadowed) tables.
   *
   * @return if the dataset is actually present
   */
  public boolean restoreDatabaseFromShadowTables() {
    // Delegates with a null data set name; the return value is false whenever the shadow tables
    // were stale.
    return restoreDatabaseFromShadowTables(null);
  }

  public boolean restoreDatabaseFromShadowTables(String dataSet){
    // Rejects the call before touching the database when shadow tables are not in use.
    if (!Upgrader.usingShadowTables()) {
      throw new IllegalArgumentException(
          "Cannot reset database because test tables are not setup.\n" +
              "Shadow tables are only set up if the server.running.tests system property has been set to true (test setup code will set this programatically) or if the gw.server.mode system property has been set to dev (which is usually done by server launch scripts)");
    }
    boolean datasetPresent = false;
    // Records whether the database was running or starting, so that each path below can leave it
    // in that same state.
    boolean originallyStarted = getDatabase().isStarted() || getDatabase().isStarting();
    if (!originallyStarted) {
      startDatabase();
    }
    if (getDatabase().areShadowTablesUpToDate()) {
      LoggerCategory.TEST.info("Restoring database from shadow from dataset: " + dataSet + "...");
      long time = System.currentTimeMillis();
      try {
        // datasetPresent is set only on this path; the recreate path below always returns false.
        datasetPresent = DataModelTestHarnessSupport.copyFromShadowTablesToSourceTables(dataSet);
      } catch (Exception gwce) {
        throw new RuntimeException("Cannot restore db from shadow tables - " + gwce.getMessage(),
            gwce);
      }
      time = System.currentTimeMillis() - time;

      LoggerCategory.TEST.info("Done restoring from shadow tables in " + time + " milliseconds.");
      // An already-running database stays up and is reset. Otherwise the services started above
      // are stopped again.
      if (originallyStarted) {
        try {
          getDatabase().reset();
        } catch (Exception e) {
          LoggerCategory.TEST.error("Unable to reset the database", e);
          // Logs the failure, then rethrows its root cause unchecked.
          ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
        }
        LoggerCategory.TEST.info("Database reset");
      } else {
        stopDatabase();
      }
    } else {
      LoggerCategory.TEST.info("Shadow tables not up to date.");
      // The database is stopped even when it was originally running, then recreated by the
      // subclass. upgradeDatabaseOnStoppedDatabase restarts it and stops it again unless it was
      // originally started.
      stopDatabase();
      LoggerCategory.TEST.info("Recreating database...");
      recreateDatabase();
      LoggerCategory.TEST.info("Database successfully dropped and re-created");

      upgradeDatabaseOnStoppedDatabase(originallyStarted);
    }
    // Caches are flushed on both the up-to-date and the recreate paths.
    flushCaches();
    return datasetPresent;
  }

  /**
   * Copies data from the source to the test tables.
   */
  public void saveDatabaseToShadowTables() {
    saveDatabaseToShadowTables(null);
  }
  public void saveDatabaseToShadowTables(String dataSet) {
    if (!Upgrader.usingShadowTables()) {
      throw new IllegalArgumentException(
          "Cannot save database because test tables are not setup. Add '<param name=\"testtables\" value=\"true\"/>' to your config-override.xml file.");
    }
    // Unlike the restore path, this never stops a database it started, so the database is left
    // running afterward.
    if (!getDatabase().isStarted() && !getDatabase().isStarting()) {
      startDatabase();
    }
    LoggerCategory.TEST.info(
        "Saving database to shadow tables in dataset: " + dataSet + "...");
    long time = System.currentTimeMillis();
    DataModelTestHarnessSupport.copyFromSourceTablesToShadowTables(dataSet);
    time = System.currentTimeMillis() - time;
    LoggerCategory.TEST.info(
        "Done saving to shadow tables in " + (int) (time / 1000.0) + " seconds.");
  }

  /**
   * main calls this for -attachdb; this base version always throws.
   */
  protected void attachDatabase(String backupName){
    throw new IllegalArgumentException("Attaching a database not supported");
  }

  protected void detachDatabase(boolean updateStatsFirst){
    throw new IllegalArgumentException("Detaching a database not supported");
  }

  protected final String getBackupDirClient(){
    return _backupDirClient;
  }

  public final String getBackupFilename(String backupName){
    return getBackupFilenameClient(backupName);
  }

  protected String getBackupFilenameClient(String backupName) {
    // A separator is added only when the dir lacks a trailing "/" or platform separator. For
    // example, on Unix /tmp/dbbkup and nightly give /tmp/dbbkup/nightly.dat.
    boolean needsSeparator = !_backupDirClient.endsWith("/") && !_backupDirClient.endsWith(File.separator);
    return _backupDirClient + (needsSeparator ? File.separator : "") + backupName + DEFAULT_BACKUP_FILE_EXTENSION;
  }

  public final String getBackupFilenameServer(String backupName) {
    boolean needsSeparator = !_backupDirServer.endsWith("/") && !_backupDirServer.endsWith(File.separator);
    // For SQL Server, a server path starting with a backslash always gets "\" regardless of the
    // local OS. For example, \\dbhost\bk and nightly give \\dbhost\bk\nightly.dat.
    boolean isWindowsPath = _backupDirServer.startsWith("\\");
    String fileSeparator = needsSeparator ? ( isSQLServer() && isWindowsPath ? "\\" : File.separator) : "" ;     
    return _backupDirServer + fileSeparator + backupName + DEFAULT_BACKUP_FILE_EXTENSION;
  }
  
  private boolean isSQLServer() {
    // SQL Server is detected by the tool's subclass rather than by DBType.
    return this instanceof MicrosoftResetTool;
  }
  
  public final DBInfo getDBInfo(){
    return _dbInfo;
  }

  private static void flushCaches() {
    // The flush is skipped when no global cache is registered, but "Caches flushed" is still
    // logged.
    if ( getGlobalCache() != null ) {
      getGlobalCache().flushCaches();
    }
    LoggerCategory.TEST.info("Caches flushed");
  }

  /**
   * Dependencies start in a fixed order before the database itself, and stopDatabase undoes them
   * in reverse. Any failure is logged and its root cause is rethrown unchecked.
   */
  private static void startDatabase() {
    try {
      PLDependencies.getLanguages().start();
      PLDependencies.getMetadataChecksumCalculator().start();
      DatabaseDependencies.getTypeListTableMetadataFactory().start();
      PLDependencies.getValidatableBeanSorter().start();
      getDatabase().start();
    } catch (Exception e) {
      LoggerCategory.TEST.error("Unable to start the database", e);
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
    LoggerCategory.TEST.info("Database started");
  }

  /**
   * Stops the database first, then each dependency, in the reverse of startDatabase's order.
   */
  private static void stopDatabase() {
    try {
      getDatabase().stop();
      PLDependencies.getValidatableBeanSorter().stop();
      DatabaseDependencies.getTypeListTableMetadataFactory().stop();
      PLDependencies.getMetadataChecksumCalculator().stop();
      PLDependencies.getLanguages().stop();
    } catch (Exception e) {
      LoggerCategory.TEST.error("Unable to stop the database", e);
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
    LoggerCategory.TEST.info("Database stopped");
  }

  private static Database getDatabase(){
    return DatabaseDependencies.getDatabase();
  }

  private static GlobalCache getGlobalCache(){
    return PLDependencies.getGlobalCache();
  }

  /**
   * Starts the services and requires the database to report started, throwing
   * IllegalArgumentException otherwise. It then stops everything unless the caller wants the
   * database left running.
   */
  private void upgradeDatabaseOnStoppedDatabase(boolean shouldLeaveDBStarted) {

    startDatabase();

    if (!getDatabase().isStarted()) {
      throw new IllegalArgumentException(
          "Unable to upgrade the server. Server did not successfully start.");
    }

    if (!shouldLeaveDBStarted) {
      stopDatabase();
    }
  }

  public static void main(String[] args) {
    // Console-only INFO logging is set up before anything else, so parse errors and startup
    // messages are visible.
    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.INFO);
    ClasspathHelper.restoreJavaClassPath();
    final String title = "Database Reset Tool";
    boolean recreateDB = false;
    boolean cleanDB = false;
    boolean cleanTestDB = false;
    boolean createBackup = false;
    boolean restoreBackup = false;
    boolean attachDB = false;
    boolean detachDB = false;

    Options options = new Options();
    options.addOption(RECREATEDB_NO_UPGRADE_OPT);
    options.addOption(CLEANDB_OPT);
    options.addOption(CLEANTESTDB_OPT);
    options.addOption(BACKUPDB_OPT);
    options.addOption(RESTOREDB_OPT);
    options.addOption(ATTACHDB_OPT);
    options.addOption(DETACHDB_OPT);
    options.addOption(HELP_OPT);

    System.out.println(title);

    boolean printHelp = false;
    CommandLineParser parser = new BasicParser();
    try {
      CommandLine line = parser.parse(options, args);

      if (line.hasOption(HELP_OPT.getOpt())) {
        printHelp = true;
      }

      // Only the first matching option in this order runs. For example, -cleandb -backupdb x runs
      // only cleandb. With no action option, help is printed instead.
      if (line.hasOption(RECREATEDB_NO_UPGRADE_OPT.getOpt())) {
        recreateDB = true;
      } else if (line.hasOption(CLEANDB_OPT.getOpt())) {
        cleanDB = true;
      } else if (line.hasOption(CLEANTESTDB_OPT.getOpt())) {
        cleanTestDB = true;
      } else if (line.hasOption(BACKUPDB_OPT.getOpt())) {
        createBackup = true;
      } else if (line.hasOption(RESTOREDB_OPT.getOpt())) {
        restoreBackup = true;
      } else if (line.hasOption(ATTACHDB_OPT.getOpt())) {
        attachDB = true;
      } else if (line.hasOption(DETACHDB_OPT.getOpt())) {
        detachDB = true;
      } else {
        printHelp = true;
      }

      // Config files, Gosu and logging are initialized before the database configuration and the
      // factory are used.
      if (!printHelp) {
        ConfigFileAccess.init();
        GosuUtil.initializeGosu();
        LoggingConfigurator.get().configureNoEnv();
        
        // The factory's constructor calls initDatabaseConfig again, which finds both
        // configurations present and only re-checks the pool.
        initDatabaseConfig();  //initializes and starts config
        DBResetTool dbReset = getDBResetTool();
        
        if (recreateDB) {
          LoggerCategory.TEST.info("Recreating database...");
          dbReset.recreateDatabase();
          LoggerCategory.TEST.info("Database successfully dropped and re-created");
        } else if (createBackup) {
          String backupName = line.getOptionValue(BACKUPDB_OPT.getOpt());
          getDBResetTool().backupDatabase(backupName);
        } else if (restoreBackup) {
          String backupName = line.getOptionValue(RESTOREDB_OPT.getOpt());
          // The backup location is null, and the false flag becomes a null backup type in
          // restoreDatabase.
          getDBResetTool().restoreDatabase(new DbBackupInfo(backupName, null), false);
        } else if (attachDB) {
          String backupName = line.getOptionValue(ATTACHDB_OPT.getOpt());
          dbReset.attachDatabase(backupName);
        } else if (detachDB) {
          boolean collectStatsFirst = Boolean.parseBoolean(line.getOptionValue(DETACHDB_OPT.getOpt()));
          dbReset.detachDatabase(collectStatsFirst);
        } else {
          // Both shadow-table actions first start the server outside a servlet container, which
          // the other actions skip.
          InitTab.getInstance().startOutsideServletContainer();

          if (cleanDB) {            
            getDBResetTool().restoreDatabaseFromShadowTables();
          } else if (cleanTestDB) {
            // The guard's own error message names this property as one way shadow tables get set
            // up, so it is set before the restore.
            System.setProperty("server.running.tests", "true");
            getDBResetTool().restoreDatabaseFromShadowTables();
          }
        }
        
        // This is logged after any completed action, including attach, detach and backup.
        LoggerCategory.TEST.info(DB_RESET_OK);
      }

    } catch (ParseException exp) {
      System.err.println("Parsing failed.  Reason: " + exp.getMessage());
      new HelpFormatter().printHelp(title, options);
      // Parse errors print usage and exit -1. Any other exception prints its stack trace and exits
      // -1, so the exit(0) below is never reached.
      System.exit(-1);
    } catch (Exception dbre) {
      System.err.println("Database reset failed.  Reason: " + dbre.getMessage());
      dbre.printStackTrace();
      System.exit(-1);
    }

    // A help request, or a missing action, prints usage and still exits with 0.
    if (printHelp) {
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp(title, options);
    }

    System.exit(0);
  }

  /**
   * Executes SELECT statement on a DB and returns the String result.
   * @param cmd the SQL statement to execute.
   * @requires a database connection.
   * @return the string result of the select statement.
   */
  protected String executeSQLSelectOfString(String cmd) {
    // Returns only the first column of the first row. It returns null when there are no rows, or
    // after logging an SQLException.
    final String log = "Executing SQL SELECT statement: ";
    String selectResult = null;
    try (
       Connection connection = getConnection();
       Statement statement = connection.createStatement()) {

      LoggerCategory.TEST.info(log + cmd);
      final ResultSet resultSet = statement.executeQuery(cmd);
      // Offset is 1
      if (resultSet.next()) {
        selectResult = resultSet.getString(1);
      }

    } catch (SQLException ex) {
      LoggerCategory.TEST.error(ex.getMessage(), ex);
      return null;
    }
    return selectResult;
  }

  protected boolean executeSQLStatements(List<String> sqlCmds) {
    return executeSQLStatements(sqlCmds, false);
  }

    /**
     * One connection serves the whole list. The first SQLException is logged and returns false,
     * leaving earlier statements already executed and the later ones never run.
     */
    protected boolean executeSQLStatements(List<String> sqlCmds, boolean disableEscapeProcessing) {
    try (
      Connection connection = getConnection()
    ) {
      for (String sqlCmd : sqlCmds) {
        LoggerCategory.TEST.info("Executing SQL statement: " + sqlCmd);
        //declare and { commands need to be prepared statements instead of plain statements.
        if (sqlCmd.toLowerCase().startsWith("declare") || sqlCmd.startsWith("{")) {
          try (
            CallableStatement statement = connection.prepareCall(sqlCmd)
          ) {
            statement.execute();
          }
        } else {
          try (
            Statement statement = connection.createStatement()
          ) {
            if (disableEscapeProcessing) {
              // With escape processing off, the driver sends JDBC escape syntax such as {fn ...}
              // to the database unchanged.
              statement.setEscapeProcessing(false);
            }
            statement.execute(sqlCmd);
          }
        }
      }
    } catch (SQLException ex) {
      LoggerCategory.TEST.error(ex.getMessage(), ex);
      return false;
    }

    return true;
  }

  @SuppressWarnings("javadoc")
  public Connection getConnection() throws SQLException {
      return DriverManager.getConnection(getConnectionURL(), getConnectionUser(), getConnectionPassword());
  }
}
