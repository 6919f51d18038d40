/*
 * Resets, backs up and restores a DB2 test database by writing command-line-processor (CLP)
 * scripts to a temp file and running them through the db2 executable. Each operation is built from
 * db2(...) calls whose failures arrive as RuntimeExceptions carrying the CLP output. Callers pick
 * the cases they tolerate by searching that output for SQL codes. recreateDatabase first tries a
 * light reset, which drops and recreates the tablespaces. If that fails, or the reset revision
 * marker is new, or the database is a performance one, it drops and recreates the whole database.
 * The jar helpers compile a stored-procedure Java source and package it so DB2's SQLJ routines can
 * install it.
 */
package com.elnovio.testharness.db;

import com.google.common.base.Joiner;
import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.connection.DB2DBInfo;
import com.elnovio.pl.system.database.connection.DriverSupport;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.dmv.DB2PDReportConstants;
import com.elnovio.pl.system.database.i18n.CollationNameMappingImpl;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.pl.util.PlatformUtil;
import gw.util.Shell;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;

import org.apache.commons.io.FileUtils;

/**
 * DB2 variant of DBResetTool; every database action goes through db2(...), and connection details
 * come from the DB2DBInfo held by the base class.
 */
public class DB2ResetTool extends DBResetTool {

  /**
   * CLP exit-code thresholds compared in db2(...): 2 is treated as a warning, 4 and above as an
   * error, 8 and above as a system error.
   */
  static final int CLP_RETURN_CODE_WARNING = 2;
  static final int CLP_RETURN_CODE_ERROR = 4;
  static final int CLP_RETURN_CODE_SYSTEM_ERROR = 8;

  /**
   * Used in the marker table name GW_RESET.REV_<rev>; changing it makes the next non-performance
   * reset find no marker and rebuild the whole database.
   */
  public static final String DB2_RESET_REV = "28";
  public static final int DB2_DEFAULT_PERF_CONTAINERS = 1;
  public static final String DB2_DEFAULT_PERF_CONTAINER_PATH = "/mnt/raid/db2/p";

  static {
    // Runs once when the class loads, so the DB2 drivers are registered before any instance issues
    // commands.
    DriverSupport.initDrivers(DBType.DB2);
  }

  /**
   * Names of the two event monitors that createTableSpaces creates and dropTableSpaces stops and
   * drops; the names are also embedded in their target table names.
   */
  private static final String DB2_PKG_CACHE_EVENT = DB2PDReportConstants.PKG_CACHE_EVENT_MONITOR_NAME_DEFAULT;
  private static final String DB2_STATS_EVENT = DB2PDReportConstants.STATS_EVENT_MONITOR_NAME_DEFAULT;

  /**
   * Cached in the constructor; supplies the admin dataspace and the full set of configured
   * tablespaces used by create, drop and the revision marker.
   */
  private DataspaceConfig _dataspaceConfig;

  public DB2ResetTool(String backupDirClient, String backupDirServer, boolean isPerfDB) {
    super(backupDirClient, backupDirServer, isPerfDB);
    // The collation mapping is initialized only while the dependencies are not yet locked; it is
    // then started either way, and any checked failure is rethrown unchecked.
    if (!DatabaseDependencies.locked()){
      CollationNameMappingImpl.init();
    }
    try {
      DatabaseDependencies.getCollationNameMapping().start();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    _dataspaceConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig();
  }

  @Override
  public void backupDatabase(String backupName) {
    // The target path is the server-side one because the BACKUP runs on the DB2 server; the
    // password in the command is cut from the log by stripPasswordFromDisplay since it starts with
    // BACKUP.
    final String backupFilename = getBackupFilenameServer(backupName);

    LoggerCategory.TEST.info("Backing up DB2 database to file: " + backupFilename);

    db2("BACKUP DATABASE "+getDBInfo().getDBName()+" USER " +getSystemUsername() +" USING "+ getSystemPassword()+" TO "+ backupFilename +" COMPRESS ");
  }

  @Override
  public void restoreDatabase(String backupName, String dbSpecificInfoForBackupRestore, boolean preEmeraldBackup) {
    // The backup directory is listed through the client path to find the image file; the restore
    // itself then points DB2 at the server path for the same backup name.
    final TPath path = TPath.parse(getBackupFilenameClient(backupName));
    final TDirectory dir = new TDirectory(TFileFactory.physical(), path);
    String origDB;
    try {
      final TFile file = dir.list().files().get(0);
      // The original database alias is the image file's name up to its first dot, so a file named
      // like "SAMPLE.0.x" yields "SAMPLE"; an empty directory or unreadable path becomes "Can't
      // Find DB2 Backup".
      origDB = file.basename().replaceFirst("\\..*","");
    }
    catch (Exception e) {
      final String message = "Can't Find DB2 Backup: " + path.toString();
      throw new RuntimeException(message, e);
    }

    // Turns a Windows UNC path into a mount path: "\\host\share\dir" first has its leading double
    // backslash replaced by "/net/", then every remaining backslash becomes "/", giving
    // "/net/host/share/dir".
    final String filePath = getBackupFilenameServer(backupName).replaceFirst("\\\\\\\\","/net/").replaceAll("\\\\","/");

    // Restores the image taken under its original name into the configured database name,
    // overwriting it without a prompt.
    db2("RESTORE DATABASE " + origDB + " USER " + getSystemUsername() + " USING " + getSystemPassword() + " FROM '"
        + filePath + "' INTO " + getDBInfo().getDBName() + " REPLACE EXISTING WITHOUT PROMPTING");
  }

  /**
   * This does a hard quiesce of the database.  This prevents any non-adminstrative users from connecting and immediately
   * forces any connections such as DB2Connector agents to disconnect.  All connections must be gone for this to work.
   *
   * @throws Exception
   */
  private void quiesceDatabase() throws Exception {
    try {
      // Quiesce and unquiesce run in one script, so connections are forced off but the database is
      // left open for the steps that follow.
      db2(getConnectCommand(), "QUIESCE DATABASE IMMEDIATE FORCE CONNECTIONS", "UNQUIESCE DATABASE", "TERMINATE");
    }
    catch (Exception e) {
      // When the database is in use, the list of connected applications is logged before failing,
      // to show what held it.
      if (e.getMessage().contains("SQL1035N")){ //The database is currently in use.
        LoggerCategory.TEST.info(db2("List applications for database " + getDBInfo().getDBName()));
        throw new RuntimeException(e);
      }
      else if (e.getMessage().contains("SQL1013N") || e.getMessage().contains("SQL1031N") || e.getMessage().contains("SQL1035N")) { //The database alias was not found in the database directory
        // A missing database alias is only a warning, so a reset can go ahead on a database that
        // does not exist yet.
        LoggerCategory.TEST.warn(e.getMessage());
      }
      else {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * This does a hard deactivate.  This should stop any connections and remove any applications for the configured database.
   *
   */
  private void deactivateDatabase() {
    try {
      db2("DEACTIVATE DATABASE  " + getDBInfo().getDBName() + " USER " + getSystemUsername() + " USING " + getSystemPassword(), "TERMINATE");
    }
    catch (Exception e) {
      final String message = e.getMessage();
      // Any of these codes is logged and ignored so that a database that is absent or not active
      // does not stop the drop that follows.
      if (message.contains("SQL1013N") || message.contains("SQL1031N") || message.contains("SQL1035N") || message.contains("SQL30061N") || message.contains("SQL1097")) { //The database was not activated
        LoggerCategory.TEST.warn(message);
      }
      else {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * This will create a new DB2 database.
   */
  private void createNewDatabaseCommand() {
    final StringBuilder sb = new StringBuilder("CREATE DATABASE ").append(getDBInfo().getDBName());
    if(isPerfDB()) {
    }
    sb.append(" USING CODESET UTF-8 TERRITORY US COLLATE USING IDENTITY");
    sb.append(" PAGESIZE 8 K RESTRICTIVE");
    sb.append(" AUTOCONFIGURE USING mem_percent 10 bp_resizeable no APPLY DB ONLY");
    // Attaches to the instance rather than connecting, because the database does not exist yet.
    db2(getAttachCommand(), sb.toString(), "TERMINATE");
  }

  /**
   * This will drop the database if it exists and then recreate the database according the the supplied configuration.
   *
   */
  private void createNewDatabase() {
    // Deactivating first forces off remaining applications, which the DROP below would otherwise
    // reject with SQL1035N.
    deactivateDatabase();

    try {
      db2(getAttachCommand(), "DROP DATABASE " + getDBInfo().getDBName(), "TERMINATE");
    }
    catch (Exception e) {
      final String message = e.getMessage();
      // A database still in use is fatal; the applications list is logged so the blocker can be
      // found.
      if (message.contains("SQL1035N")){ //The database is currently in use.
        LoggerCategory.TEST.info(db2("list applications for database " + getDBInfo().getDBName()));
        throw new RuntimeException(message, e);
      }
      else if (message.contains("SQL1013N") || message.contains("SQL1031N")) { //The database alias was not found in the database directory
        LoggerCategory.TEST.warn(message);
      }
      else {
        throw new RuntimeException(e);
      }
    }
    // Called with retry true, so a missing catalog entry leads to a catalog-and-drop attempt whose
    // failures are only logged.
    uncatalog(true);
    try {
      createNewDatabaseCommand();
    }
    catch (Exception e) {
      // A failed CREATE is retried once after a 10 second pause; a second failure propagates to
      // the caller.
      try {
        Thread.sleep(10000);
      } catch (InterruptedException ignore) {}
      createNewDatabaseCommand();
    }

    // Baseline configuration for every newly created database; for example
    // setParameter("SOFTMAX","200") becomes "UPDATE DATABASE CONFIGURATION FOR <db> USING SOFTMAX
    // 200". Performance or test-harness values are applied later by recreateDatabase.
    db2(getConnectCommand(),
        setParameter("SOFTMAX","200"),
        setParameter("LOGBUFSZ","2048"),
        setParameter("LOGFILSIZ","50000"),
        setParameter("LOGPRIMARY","2"),
        setParameter("LOGSECOND","10"),
        setParameter("CATALOGCACHE_SZ","2000"),
        setParameter("BUFFPAGE","5000"),
        setParameter("APPLHEAPSZ","256 AUTOMATIC"),
        setParameter("AUTO_MAINT","OFF"),
        setParameter("AUTO_PROF_UPD","OFF"),
        setParameter("AUTO_REORG","OFF"),
        setParameter("AUTO_RUNSTATS","OFF"),
        setParameter("AUTO_STATS_PROF","OFF"),
        setParameter("AUTO_TBL_MAINT","OFF"),
        setParameter("DFT_QUERYOPT","5"),
        setParameter("PCKCACHESZ","5000 AUTOMATIC"),
        setParameter("SELF_TUNING_MEM","ON"),
        setParameter("SECTION_ACTUALS","BASE"),
        "TERMINATE"
    );

    final String db2Path;
    // The DB2 install root comes from DB2PATH on Windows, with a fixed default if it is unset or
    // empty; elsewhere it is the instance owner's home, so DB2INSTANCE=db2inst1 gives
    // /home/db2inst1/sqllib.
    if(Shell.isWindows()) {
      final String env = System.getenv("DB2PATH");
      if (env == null || env.isEmpty()){
        db2Path = "C:\\Program Files\\IBM\\SQLLIB";
      }   else {
        db2Path = env;
      }
    }
    else {
      db2Path="/home/"+System.getenv("DB2INSTANCE")+"/sqllib";
    }
    final String bndPath = db2Path + File.separatorChar + "bnd" + File.separatorChar;

    // Lowers agent priority for the three default service classes and binds the CLI package into
    // two extra collections from the bnd directory found above.
    db2(getConnectCommand(),
        "alter service class  sysdefaultsystemclass agent priority -3",
        "alter service class  sysdefaultuserclass agent priority -3",
        "alter service class  sysdefaultmaintenanceclass agent priority -3",
        "bind \"" + bndPath +"db2clipk.bnd\" collection nullidr1",
        "bind \"" + bndPath +"db2clipk.bnd\" collection nullidra",
        "TERMINATE");

    enableSpatialExtender();
  }

  /**
   * Removes the database's catalog entry; with retry set, a "not found" error instead triggers a
   * catalog-then-drop attempt whose own failure is only logged. Without retry, or on any other
   * error, the exception is rethrown.
   */
  private void uncatalog(boolean retry) {
    try {
      db2("UNCATALOG DATABASE " + getDBInfo().getDBName(), "TERMINATE");
    } catch (RuntimeException e) {
      final String message = e.getMessage();
      if (message.contains("SQL1013N") || message.contains("SQL1031N")) {
        LoggerCategory.TEST.warn(message);
        if (retry) {
          try {
            db2("CATALOG DATABASE " + getDBInfo().getDBName(), "TERMINATE", "DROP DATABASE " + getDBInfo().getDBName(), "TERMINATE");
          } catch (Exception ee) {
            LoggerCategory.TEST.warn(ee.getMessage());
          }
        } else {
          throw e;
        }
      } else {
        throw e;
      }
    }
  }

  /**
   * Applied only to performance databases after a full rebuild; it raises memory, log and
   * buffer-pool sizes, gives block-based I/O to both buffer pools and grants DBADM to PERFTEST.
   * The final CONNECT opens a session as that user, which the TERMINATE then ends.
   */
  private void setPerfParameters() {
    db2(getConnectCommand(),
        setParameter("SHEAPTHRES_SHR","81920"),
        setParameter("DLCHKTIME","10000"),
        setParameter("LOGFILSIZ","512000"),
        setParameter("LOGPRIMARY","3"),
        setParameter("LOGSECOND","251"),
        setParameter("BUFFPAGE","440000"),
        setParameter("SOFTMAX","300"),
        setParameter("SORTHEAP","16384"),
        setParameter("PCKCACHESZ","18000"),
        setParameter("CATALOGCACHE_SZ","6000"),
        "alter bufferpool gwbp32 size 40000 ",
        "alter bufferpool ibmdefaultbp size 400000 ",
        "alter bufferpool gwbp32 NUMBLOCKPAGES 1600 blocksize 32",
        "alter bufferpool ibmdefaultbp NUMBLOCKPAGES 40000 blocksize 64",
        "GRANT DBADM WITH ACCESSCTRL ON DATABASE TO USER PERFTEST",
        "CONNECT TO " + getDBInfo().getDBName() + " USER perftest USING PERFTEST_PASSWORD_PLACEHOLDER",
        "TERMINATE"
    );
  }

  /**
   * Registers ST_ENABLE_DB as an external C routine, calls it to enable spatial support, then
   * alters two spatial reference systems; each "?" binds an OUT parameter of the call.
   */
  private void enableSpatialExtender() {
    db2(getConnectCommand(),
        "CREATE PROCEDURE ST_ENABLE_DB " +
            "(IN TABLECREATIONPARAMETERS VARCHAR(32672)," +
            "                 OUT MSGCODE INTEGER," +
            "                 OUT MSGTEXT VARCHAR(1024) )" +
            "                 DYNAMIC RESULT SETS 0" +
            "                 SPECIFIC ST_ENABLEDB" +
            "                 EXTERNAL NAME 'db2gsead!ST_enable_db_ext'" +
            "                 LANGUAGE C" +
            "                 PARAMETER STYLE GENERAL WITH NULLS" +
            "                 NOT DETERMINISTIC" +
            "                 NOT FENCED THREADSAFE" +
            "                 MODIFIES SQL DATA" +
            "                 NO DBINFO " ,
        "CALL ST_ENABLE_DB(NULL,?,?) ",
        "CALL DB2GSE.ST_ALTER_SRS('DEFAULT_SRS', 1000, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, ?,?)",
        "CALL DB2GSE.ST_ALTER_SRS('WGS84_SRS_1003', 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, ?,?)",
        "TERMINATE");

  }

  /**
   * Applied only to non-performance databases after a full rebuild, fixing database memory and
   * making sort, lock and shared sort sizes AUTOMATIC.
   */
  private void setTHParameters() {
    db2(getConnectCommand(),
        setParameter("DATABASE_MEMORY","130000"),
        setParameter("SHEAPTHRES_SHR","5000 AUTOMATIC "),
        setParameter("SORTHEAP","3000 AUTOMATIC"),
        setParameter("LOCKLIST","1500 AUTOMATIC"),
        setParameter("NUM_IOCLEANERS","1 "),
        setParameter("NUM_IOSERVERS","1 "),
        "TERMINATE"
    );
  }

  private void createTableSpaces(Set<String> allConfiguredTablespaces) {
    // The upper-cased database user serves as the schema for the plan table, the explain tables
    // and all event-monitor target tables.
    final String schemaName = getDBInfo().getDBUser().toUpperCase();
    List<String> commands = new ArrayList<String>();
    boolean bufferPool32KNeeded = false;
    // One tablespace whose name contains "32" or "STAGING" is enough to require the larger default
    // buffer pool. The per-tablespace page size below uses the same test, so the two must stay in
    // step.
    for (String configuredTablespace : allConfiguredTablespaces) {
      bufferPool32KNeeded |= configuredTablespace.contains("32") || configuredTablespace.toUpperCase().contains("STAGING");
    }
    commands.add(getConnectCommand());
    // The 32 K pool is always created: GW_TMP_32 below always names it, and dropTableSpaces always
    // drops it.
    commands.add("CREATE BUFFERPOOL GWBP32 SIZE 1000 PAGESIZE 32 K");
    if(bufferPool32KNeeded) {
      commands.add("ALTER BUFFERPOOL IBMDEFAULTBP SIZE 5000 ");
    }
    for (String configuredTablespace : allConfiguredTablespaces) {
      // Each flag is a case-insensitive substring test on the tablespace name, so one name can
      // match several, such as "LOB_INDEX".
      boolean stagingTablespace = configuredTablespace.toUpperCase().contains("STAGING");
      boolean typelistTablespace = configuredTablespace.toUpperCase().contains("TYPELIST");
      boolean indexTablespace = configuredTablespace.toUpperCase().contains("INDEX");
      boolean lobTablespace = configuredTablespace.toUpperCase().contains("LOB");
      String pageSize = configuredTablespace.contains("32") || stagingTablespace ? "32" : "8";
      String bufferPool = pageSize.equals("32") ? "GWBP32" : "IBMDEFAULTBP";
      // Non-performance databases always get extent " 2" and prefetch 1; on performance ones
      // TYPELIST names get 2/1, INDEX names 256/16 and all others 256/AUTOMATIC. For example a
      // perf "DATA_LOB" gets extent 256, prefetch AUTOMATIC and FILE SYSTEM CACHING, and a
      // non-perf "STAGING" gets page size 32, GWBP32, extent 2 and prefetch 1.
      String extentSize = !isPerfDB() ? " 2" : typelistTablespace ? "2" : "256";
      String prefetchSize = !isPerfDB() ? "1" : typelistTablespace ? "1" : indexTablespace ? "16" : "AUTOMATIC";
      String fileCaching = isPerfDB() && lobTablespace ? " FILE SYSTEM CACHING" : "";

      commands.add("CREATE LARGE TABLESPACE " + configuredTablespace + " PAGESIZE " + pageSize + " K " +
          "MANAGED BY AUTOMATIC STORAGE AUTORESIZE YES INCREASESIZE 20 PERCENT " +
          "EXTENTSIZE " + extentSize + " " +
          "PREFETCHSIZE " + prefetchSize + " " +
          "BUFFERPOOL " + bufferPool + fileCaching);
    }

    // The 32 K system temporary tablespace lets queries spill rows that do not fit an 8 K
    // temporary page.
    commands.add("CREATE SYSTEM TEMPORARY TABLESPACE GW_TMP_32 PAGESIZE 32k BUFFERPOOL GWBP32");

    //Enable elnovio captured plans
    commands.add("CREATE TABLE "+ schemaName +".CAPTURED_PLANS (EXECUTABLE_ID VARCHAR(32) FOR BIT DATA, TOTAL_ACT_TIME BIGINT, LAST_METRICS_UPDATED TIMESTAMP, DETAILS XML)");

    //enable EXPLAIN capability
    commands.add("CALL SYSINSTALLOBJECTS('EXPLAIN','C',NULL,'" + schemaName + "')");

    // Package-cache monitor that keeps only statements running 1000 or more (STMT_EXEC_TIME units)
    // and writes to schema tables suffixed with the monitor name; it stays inactive until started
    // (MANUALSTART).
    commands.add("CREATE EVENT MONITOR "+DB2_PKG_CACHE_EVENT+" FOR PACKAGE CACHE WHERE STMT_EXEC_TIME >= 1000 " +
        "COLLECT DETAILED DATA WRITE TO TABLE " +
        " PKGCACHE           (TABLE " + schemaName + ".PKGCACHE_"+ DB2_PKG_CACHE_EVENT+ "), " +
        " PKGCACHE_METRICS   (TABLE " + schemaName + ".PKGCACHE_METRICS_"+ DB2_PKG_CACHE_EVENT+ "), " +
        " PKGCACHE_STMT_ARGS (TABLE " + schemaName + ".PKGCACHE_STMT_ARGS_"+ DB2_PKG_CACHE_EVENT+ "), " +
        " CONTROL            (TABLE " + schemaName + ".CONTROL_"+ DB2_PKG_CACHE_EVENT+ ") " +
        "MANUALSTART");
    commands.add("CREATE EVENT MONITOR "+ DB2_STATS_EVENT + " FOR STATISTICS WRITE TO TABLE " +
        " SCSTATS      (TABLE " + schemaName + ".SCSTATS_" + DB2_STATS_EVENT + "), " +
        " WCSTATS      (TABLE " + schemaName + ".WCSTATS_" + DB2_STATS_EVENT + "), " +
        " WLSTATS      (TABLE " + schemaName + ".WLSTATS_" + DB2_STATS_EVENT + "), " +
        " QSTATS       (TABLE " + schemaName + ".QSTATS_" + DB2_STATS_EVENT + "), " +
        " HISTOGRAMBIN (TABLE " + schemaName + ".HISTOGRAMBIN_" + DB2_STATS_EVENT + "), " +
        " CONTROL (TABLE " + schemaName + ".CONTROL_" + DB2_STATS_EVENT + ") " +
       "MANUALSTART"
    );
    commands.add("TERMINATE");
    // Everything from CONNECT to TERMINATE runs as one CLP script in a single connection.
    db2(commands.toArray(new String[commands.size()]));

    // Grants run separately so the SQL0554 raised when the schema user is the same user that is
    // connected can be ignored, while any other error propagates.
    try {
      db2(getConnectCommand(),
          "GRANT USE OF TABLESPACE "+ _dataspaceConfig.getAdminDataspace()+" TO USER " + schemaName,
          "GRANT DBADM ON DATABASE TO USER " + schemaName,
          "TERMINATE");
    } catch (RuntimeException e) {
      if (!e.getMessage().contains("SQL0554")) { //The privilege of dbadmin cannot be granted to or revoked from itself.
        throw e;
      }
    }
  }

  private void dropTableSpaces(Set<String> allConfiguredTablespaces) {

    // Monitors are stopped before being dropped; SQL0204 (an object missing) is tolerated so a
    // database without them can still be reset.
    try {
      db2(getConnectCommand(),
          "SET EVENT MONITOR "+DB2_PKG_CACHE_EVENT+" STATE 0",
          "SET EVENT MONITOR "+DB2_STATS_EVENT+" STATE 0",
          "DROP EVENT MONITOR "+DB2_PKG_CACHE_EVENT,
          "DROP EVENT MONITOR "+DB2_STATS_EVENT,
          "TERMINATE");
    } catch (RuntimeException e) {
      if (!e.getMessage().contains("SQL0204")) { //Object GWTEST.xxxx does not exist
        throw e;
      }
    }
    try {
      // SYSTOOLSPACE is dropped on its own so its absence is tolerated, then recreated below to
      // give an empty one.
      db2(getConnectCommand(), "DROP TABLESPACE SYSTOOLSPACE", "TERMINATE");
    } catch (RuntimeException e) {
      if (!e.getMessage().contains("SQL0204")) { //Object TEST_STD.SYSTOOLSPACE does not exist
        throw e;
      }
    }
    // One DROP TABLESPACES covers every configured tablespace plus GW_TMP_32, e.g. {A, B} gives
    // "DROP TABLESPACES A, B, GW_TMP_32". The GWBP32 pool is dropped only after the tablespaces
    // using it, and the user's schema is then removed with errors recorded under the ERR schema
    // and table.
    db2(getConnectCommand(),
        "DROP TABLESPACES " + Joiner.on(", ").join(allConfiguredTablespaces) + ", GW_TMP_32",
        "DROP BUFFERPOOL GWBP32",
        "CREATE TABLESPACE SYSTOOLSPACE",
        "CALL ADMIN_DROP_SCHEMA('" + getDBInfo().getDBUser().toUpperCase() + "',NULL,'ERR','ERR')",
        "TERMINATE"
    );
  }

  @Override
  public void replaceJavaClassesForLinguisticSearch() {
    installLinguisticSearchJavaClass(true);
  }


  /**
   * Compiles the normalize procedure's Java source into a jar in a temp directory, then installs
   * it into the database with SQLJ. With replace set it swaps the existing jar in place; otherwise
   * it removes any old jar and installs a fresh one. Without the procedure or its source it only
   * logs a warning and returns.
   */
  private void installLinguisticSearchJavaClass(boolean replace) {
    final DBStoredProcedure gwNormalize = DBLinguisticSearchSupport.getInstance().getGwNormalize();
    if (null == gwNormalize) {
      LoggerCategory.TEST.warn("Can't initialize Linguistics support ... skipping ...");
      return;
    }

    final String classSource = gwNormalize.getText();
    final String className = gwNormalize.getName();

    if (classSource == null || classSource.isEmpty()) {
      LoggerCategory.TEST.warn("No Java class file specified ... skipping ...");
      return;
    }

    final String classFileName = className + ".class";
    // The jar is named after database and class, e.g. database TESTDB and class GWNormalize give
    // TESTDB_GWNormalize.jar with jar id TESTDB_GWNormalize.
    final String jarFileBase = getDB2DBInfo().getDBName()+"_"+className;
    final String jarFileName = jarFileBase + ".jar";
    String result = "";

    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();

    String tmpDirectory;
    try {
      //Compile the java class
      tmpDirectory = FileUtil.createTempDir("GWNormalize").getAbsolutePath() + File.separatorChar;
      new File(tmpDirectory).deleteOnExit();
      final File srcFile = new File(tmpDirectory+className+".java");
      srcFile.deleteOnExit();
      FileUtils.writeStringToFile(srcFile, classSource, "utf8");

      JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
      Iterable<String> options = Arrays.asList("-encoding", "utf8");
      StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
      Iterable<? extends JavaFileObject> compilationUnits1 =
          fileManager.getJavaFileObjectsFromFiles(Arrays.asList(srcFile));
      boolean success = compiler.getTask(null, fileManager, diagnostics, options, null, compilationUnits1).call();
      // Each compiler diagnostic is gathered into one message and thrown; the outer catch wraps it
      // again so compile and jar failures read the same.
      if (!success) {
        final StringBuilder sb = new StringBuilder();
        for (Diagnostic diagnostic : diagnostics.getDiagnostics()) {
          sb.append("Error on line ").append(diagnostic.getLineNumber())
              .append(" in source: ").append(diagnostic.getSource().toString())
              .append(": ").append(diagnostic.getMessage(null));
        }
        throw new RuntimeException(sb.toString());
      }

      buildJarFile(tmpDirectory+jarFileName, classFileName, tmpDirectory);
    }
    catch (Exception e) {
      throw new RuntimeException("Compile or Jar failed for java file \n" + e.getMessage() + '\n' + result, e);
    }

    if (replace) {
      // Connects as the application user rather than the system user; REFRESH_CLASSES follows so
      // DB2 loads the newly installed class.
      db2( getConnectAsUserCommand(),
          "CALL SQLJ.REPLACE_JAR ('file:" + tmpDirectory+jarFileName + "','" + jarFileBase + "')",
          "CALL SQLJ.REFRESH_CLASSES()",
          "TERMINATE"
      );
    } else {
      // Remove any previously installed jar; failure here is expected when none exists
      try {
        db2( getConnectAsUserCommand(),
                "CALL SQLJ.REMOVE_JAR('" + jarFileBase + "')",
                "CALL SQLJ.REFRESH_CLASSES()",
                "TERMINATE");
      } catch (Exception ignore) {}
      db2( getConnectAsUserCommand(),
          "CALL SQLJ.INSTALL_JAR('file:" + tmpDirectory+jarFileName + "','" + jarFileBase + "')",
          "CALL SQLJ.REFRESH_CLASSES()",
          "TERMINATE");
    }
  }

  /**
   * Uses the existence of table GW_RESET.REV_<DB2_RESET_REV> as a marker: creating it returns true
   * (marker was absent, so this is a new revision) and SQL0601 returns false (marker present). Any
   * other error, such as a failed connect, propagates, and each call that returns true leaves the
   * marker behind.
   */
  private boolean db2ResetVersionIsOutOfDate() {
    try {
      db2(getConnectCommand(),
          "CREATE TABLE GW_RESET.REV_" + DB2_RESET_REV + " (C1 INT) IN "+_dataspaceConfig.getAdminDataspace(),
          "TERMINATE"
      );
      return true;
    }
    catch (RuntimeException e) {
      if (e.getMessage().contains("SQL0601")) { //table already exists
        return false;
      }
      throw e;
    }
  }

  @Override
  public void recreateDatabase() {
    // For a remote server the node and database are re-catalogued on each reset so the client
    // points at the configured host and port; only the listed not-found codes are tolerated, and
    // any other error is logged and rethrown with its message.
    if (getDB2DBInfo().isRemote()) {
      try {
        db2("UNCATALOG NODE " + getInstanceNodeAlias(),
          "CATALOG TCPIP NODE " + getInstanceNodeAlias() + " REMOTE " + getDBInfo().getDBServer() + " SERVER " + getDBInfo().getDBPort(),
          "UNCATALOG DATABASE " + getDBInfo().getDBName(),
          "CATALOG DATABASE " + getDBInfo().getDBName() + " AT NODE " + getInstanceNodeAlias(),
          "TERMINATE");
      }
      catch (Exception e) {
        final String message = e.getMessage();
        if (!(message.contains("SQL1013N") || message.contains("SQL1031N") || message.contains("SQL1021N") || message.contains("SQL1027N"))) {
          LoggerCategory.TEST.warn(message);
          throw new RuntimeException(message);
        }
      }
    }

    final Set<String> allConfiguredTablespaces = _dataspaceConfig.getAllConfiguredDataspaces();

    try {

      quiesceDatabase();

      // The light path runs only when this is not a performance database and the marker already
      // existed. For a performance database the marker check is skipped entirely. For a new
      // revision the check creates the marker and returns true, so the full rebuild below is
      // taken.
      if (!(isPerfDB() || db2ResetVersionIsOutOfDate())) {
        dropTableSpaces(allConfiguredTablespaces);
        createTableSpaces(allConfiguredTablespaces);
        installLinguisticSearchJavaClass(false);
        // Its result is ignored; the call just makes sure the current revision's marker exists for
        // the next run.
        db2ResetVersionIsOutOfDate(); //Setup bookkeeping right
        return;
      }
    } catch (Exception e) {
      // Any failure in the light path, including a failed first quiesce, falls through to a full
      // rebuild after one more best-effort quiesce.
      try {
        quiesceDatabase();
      } catch (Exception ignore) {}
      LoggerCategory.TEST.warn("Attempt to drop and recreate tablespaces failed.  Will drop whole database.");
    }
    // Full rebuild: drop and recreate the database, then the tablespaces and Java class, then the
    // marker, then the perf or test-harness configuration.
    createNewDatabase();
    createTableSpaces(allConfiguredTablespaces);
    installLinguisticSearchJavaClass(false);
    db2ResetVersionIsOutOfDate(); //Setup bookkeeping right
    if(isPerfDB()) {
      setPerfParameters();
    } else {
      setTHParameters();
    }
  }

  @Override
  public String getDBSpecificInfoForBackupRestore() {
    return getDBInfo().getDBName();
  }

  /**
   * This will run db2 commands.  If the command line processor returns an error code, then a RuntimeException
   * will be thrown, containing the details of the failure.
   *
   * @param commands the commands to run
   * @return The output of the commands.
   */
  public String db2(String... commands) {
    // Only the log copy is stripped of passwords; the command file below still receives the full
    // commands.
    for (String command : commands) {
      command = stripPasswordFromDisplay(command);
      LoggerCategory.TEST.info(command);
    }
    // The script file name includes the database user, and the file is deleted in the finally
    // block whether or not the run succeeds.
    File commandFile = createCommandFile("db2_commands_" + getDBInfo().getDBUser() + ".sql", commands);
    try {
      StringBuffer commandResults = new StringBuffer();
      // "-v" echoes each command into the output and "-f" reads the script file, so the returned
      // text and exception messages contain commands with their results.
      int result = CmdLineUtil.execCmdLine(
          getDB2Command()+" -v -f " + commandFile.getAbsolutePath(),
          null,
          commandResults);

      // Empty output or the shell's "not recognized" text is reported as a client problem before
      // the exit code is examined.
      if (commandResults.toString().isEmpty()) {
        throw new RuntimeException("The DB2 client is not returning results and should be reinstalled.");
      }
      if (commandResults.toString().contains("'db2' is not recognized")) {
        throw new RuntimeException("The DB2 client is not available");
      }
      String cmdResults = "\n" + removeBlankLines(commandResults);

      // Checked from most to least severe, so 8 and above is a system error, 4 to 7 a plain error,
      // exactly 2 a warning, and other codes such as 0 or 1 are logged at info and returned.
      if (result >= CLP_RETURN_CODE_SYSTEM_ERROR) {
        LoggerCategory.TEST.error("A DB2 System Error Occured running CLP.");
        LoggerCategory.TEST.error(cmdResults);
        throw new RuntimeException("CLP System Error:\n" + cmdResults);
      }
      else if (result >= CLP_RETURN_CODE_ERROR) {
        LoggerCategory.TEST.error(cmdResults);
        throw new RuntimeException(cmdResults);
      }
      else if (result == CLP_RETURN_CODE_WARNING) {
        LoggerCategory.TEST.warn(cmdResults);
      }
      else {
        LoggerCategory.TEST.info(cmdResults);
      }
      return cmdResults;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      commandFile.delete();
    }
  }

  /**
   * Deletes lines holding only spaces or tabs (with LF or CRLF endings), then the first form feed.
   */
  private String removeBlankLines(StringBuffer commandResults) {
    return commandResults.toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceFirst("\\f", "");
  }

  /**
   * Only allow the username to be displayed not the password.
   *
   * @param command The full command
   * @return The command with the password removed.
   */
  private String stripPasswordFromDisplay(String command) {
    // Only commands starting with these upper-case words are cut; "CONNECT TO DB USER u USING
    // secret" is logged as "CONNECT TO DB USER u USING", and anything after USING, such as a
    // restore path, is dropped from the log too.
    if (command.startsWith("ATTACH") || command.startsWith("CONNECT") || command.startsWith("BACKUP")
        || command.startsWith("RESTORE") || command.startsWith("DEACTIVATE")) {
      final int startUsingIdx = command.indexOf("USING");
      if (startUsingIdx != -1) {
        command = command.substring(0, startUsingIdx + "USING".length());
      }
    }
    return command;
  }

  /**
   * Returns the DB2 command to invoke the command line processor.
   * @return the db2 command to invoke the command line processor
   */
  private String getDB2Command() {
    // On Windows the CLP has to run inside a db2cmd environment, so the command is wrapped;
    // elsewhere db2 is called directly.
    return PlatformUtil.isWindows() ? "db2cmd /i /w /c db2" : "db2";
  }

  /**
   * Returns the command to attach to an instance.
   * @return The command to connect to an instance for the configured instance, username, password and port.
   */
  private String getAttachCommand() {
    return "ATTACH TO " + getInstanceNodeAlias() + " USER " + getSystemUsername() + " USING " + getSystemPassword();
  }

  /**
   * Returns a command to connect to a database.
   * @return The command to connect to a database for the configured instance, dbname, username, password and port.
   */
  private String getConnectCommand() {
    return "CONNECT TO " + getDBInfo().getDBName() + " USER " + getSystemUsername() + " USING " + getSystemPassword();
  }

  /**
   * Returns a command to connect to a database.
   * @return The command to connect to a database for the configured instance, dbname, username, password and port.
   */
  private String getConnectAsUserCommand() {
    // Uses the application user's credentials, unlike getConnectCommand, which uses the system
    // user.
    return "CONNECT TO " + getDB2DBInfo().getDBName() + " USER " + getDBInfo().getDBUser() + " USING " + getDB2DBInfo().getDBPassword();
  }

  private String getInstanceNodeAlias() {
    return getDB2DBInfo().getDB2InstanceNodeAlias();
  }

  /**
   * Builds one database-configuration update, e.g. ("LOGPRIMARY","2") gives "UPDATE DATABASE
   * CONFIGURATION FOR <db> USING LOGPRIMARY 2".
   */
  private String setParameter(String parameter, String value) {
    return "UPDATE DATABASE CONFIGURATION FOR " + getDBInfo().getDBName() + " USING " + parameter + ' ' + value;
  }

  private String getSystemUsername() {
    final String username = getDB2DBInfo().getSystemUsername();
    // Falls back to a fixed default user name when none is configured; getSystemPassword does the
    // same for the password.
    return username == null ? "db2admin" : username;
  }

  private String getSystemPassword() {
    final String password = getDB2DBInfo().getSystemPassword();
    return password == null ? "DB2ADMIN_PASSWORD_PLACEHOLDER" : password;
  }

  private DB2DBInfo getDB2DBInfo() {
    // Every DB2-specific lookup relies on this cast; a non-DB2 DBInfo throws ClassCastException.
    return (DB2DBInfo) getDBInfo();
  }

  /**
   * Writes a jar holding the manifest plus the named entry; the entry name is the classFiles path
   * as given, so "X.class" lands at the jar root while its bytes are read from startingDirectory +
   * "X.class".
   */
  public void buildJarFile(String jarFileName, String classFiles, String startingDirectory) throws IOException
  {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");

    final File jarFile = new File(jarFileName);
    jarFile.deleteOnExit();
    JarOutputStream target = new JarOutputStream(new FileOutputStream(jarFile), manifest);
    addFileToJar(new File(classFiles), target, startingDirectory);
    target.close();
  }

  private void addFileToJar(File source, JarOutputStream target, String startingDirectory) throws IOException
  {
    BufferedInputStream in = null;
    try
    {
      if (source.isDirectory())
      {
        // Directory entries use forward slashes and end in "/", as jar entries require; an empty
        // name gets no entry of its own, but its children are still added.
        String name = source.getPath().replace("\\", "/");
        if (!name.isEmpty())
        {
          if (!name.endsWith("/"))
          {
            name += "/";
          }
          JarEntry entry = new JarEntry(name);
          entry.setTime(source.lastModified());
          target.putNextEntry(entry);
          target.closeEntry();
        }
        for (File nestedFile: source.listFiles())
        {
          addFileToJar(nestedFile, target, startingDirectory);
        }
        return;
      }

      JarEntry entry = new JarEntry(source.getPath().replace("\\", "/"));
      entry.setTime(source.lastModified());
      target.putNextEntry(entry);
      // The entry name is the relative path, while the bytes come from the same path prefixed with
      // startingDirectory, so the jar carries no temp-directory prefix.
      File sourceFile = new File(startingDirectory+source);
      sourceFile.deleteOnExit();
      in = new BufferedInputStream(new FileInputStream(sourceFile));

      byte[] buffer = new byte[1024];
      // Copies in 1024-byte blocks until read returns -1 at end of file, then closes the entry;
      // the input stream is closed in finally even if a write fails.
      while (true)
      {
        int count = in.read(buffer);
        if (count == -1)
        {
          break;
        }
        target.write(buffer, 0, count);
      }
      target.closeEntry();
    }
    finally
    {
      if (in != null)
      {
        in.close();
      }
    }
  }
}
