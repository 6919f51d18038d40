/*
 * Backs up, restores and re-creates the Oracle schema of the configured database user, working
 * through JDBC connections opened as the system account. Re-creating drops the user and builds it
 * again with grants and tablespace quotas. Backup and restore run a schema-mode DBMS_DATAPUMP job.
 * Helper Java and PL/SQL functions, named with a fingerprint of the schema user, are installed
 * first and dropped in a finally block. The dump file moves between the server directory and a
 * local file, or through S3 with rdsadmin tasks on RDS. While the main thread waits on the job, a
 * daemon thread streams the job's log file. Restore files that do not end in ".dmp" go to the imp
 * command-line tool instead. Each public entry point first sets an action name, which
 * getConnection attaches to every connection it opens.
 */
package com.elnovio.testharness.db;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.connection.DriverSupport;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.server.InitTab;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.PlatformUtil;
import gw.util.StreamUtil;
import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class OracleResetTool extends DBResetTool {

  /**
   * Directory object that non-RDS runs read and, when needed, create or re-point in
   * readAndMaybeFixDataPumpDirPath.
   */
  private static final String DATA_PUMP_DIR_OBJECT_NAME = "GW_TEMP_DIR";
  /**
   * Existing directory used on RDS for ADD_FILE, BFILENAME and S3 transfers; this class never
   * creates it.
   */
  private static final String RDS_DATA_PUMP_DIR_OBJECT_NAME = "DATA_PUMP_DIR";
  private static final String DATA_PUMP_BACKUP_FILE_EXTENSION = ".dmp";
  /**
   * Backup locations ending in this extension have it swapped for ".dmp" to form the second S3 key
   * tried in streamFileFromS3ToDatabase.
   */
  private static final String ZIP_FILE_EXTENSION = ".7z";

  /**
   * The PL/SQL wait loop ends on this state or on STOPPED.
   */
  private static final String JOB_SUCCESS = "COMPLETED";
  /**
   * Ten seconds. It is the pause after the job finishes, the join timeout for the log thread, and
   * the gap between S3 directory listings; readLogs sleeps half of it.
   */
  private static final int POLL_INTERVAL = 10 * 1000;
  /**
   * With POLL_INTERVAL this gives about 30 seconds of directory listings before a download counts
   * as failed.
   */
  private static final int MAX_NUM_POLLING_DB_BACKUP_FILES = 3;

  static {
    // Runs once when the class loads, so the Oracle drivers are registered before any connection
    // is opened here.
    DriverSupport.initDrivers(DBType.ORACLE);
  }

  /**
   * Null until the first setActionName call; getConnection and getConnectionForUser pass it to
   * every connection context.
   */
  private String _action;
  /**
   * Volatile because waitForDataPumpJob writes it on the calling thread while the log thread reads
   * it in its loop condition.
   */
  private volatile boolean _stopFetchingLogs = false;
  /**
   * Filled lazily by getUniqueSuffixForObjectNames and then reused, so every object, file and job
   * name in one instance shares the same suffix.
   */
  private String _uniqueSuffixForObjectNames;

  protected OracleResetTool(String backupDirClient, String backupDirServer) {
    super(backupDirClient, backupDirServer);
  }

  OracleResetTool(DBInfo dbInfo, String backupDirClient, String backupDirServer) {
    super(dbInfo, backupDirClient, backupDirServer);
  }

  /**
   * Steps run in a set order: refuse an Oracle-maintained user, remove the user's rows from the
   * spatial metadata table, drop the user if present, then create it again. Any failing step
   * throws a RuntimeException.
   */
  @Override
  public void recreateDatabase() {
    setActionName("dropDb");
    LoggerCategory.TEST.info("Recreate database " + getDBInfo().getGivenDatabaseName() + " (user " + getDBInfo().getDBUser() + ")");
    if (isAdminUser(getDBInfo().getDBUser())) {
      // Dropping the database drops the db user, so Oracle-maintained users are rejected
      throw new RuntimeException("ERROR while dropping db as you are using an inappropriate database user (" + getDBInfo().getDBUser() + ") in your jdbc url!");
    }
    // Uppercase is used because the dictionary stores unquoted identifiers in uppercase; the same
    // holds for every comparison against dictionary views in this class.
    executeSQLStatementAndThrowOnError("DELETE FROM mdsys.SDO_GEOM_METADATA_TABLE WHERE sdo_owner = '" + getDBInfo().getDBUser().toUpperCase() + "'");
    if (doesUserExist()) {
      LoggerCategory.TEST.info("User exists; dropping...");
      dropUser();
    } else {
      LoggerCategory.TEST.info("User does not exist; no need to drop");
    }
    createUser();
    LoggerCategory.TEST.info("Recreate database " + getDBInfo().getGivenDatabaseName() + " (user " + getDBInfo().getDBUser() + ") done");
  }

  /**
   * Matches only when the query yields "Y"; a null result (no such user) gives false.
   */
  boolean doesUserExist() {
    return "Y".equals(executeSQLSelectOfString("SELECT 'Y' FROM dba_users WHERE username = '" + getDBInfo().getDBUser().toUpperCase() + "'"));
  }

  private void dropUser() {
    if (!dropUserNoFail()) {
      throw new RuntimeException("Failed to execute SQL. Please check logs for details.");
    }
  }

  /**
   * Returns false rather than throwing, so restoreDatabaseUsingDatapump can call it when the user
   * does not exist. CASCADE also drops every object the user owns.
   */
  boolean dropUserNoFail() {
    return executeSQLStatements(Collections.singletonList("DROP USER " + getDBInfo().getDBUser() + " CASCADE"));
  }

  /**
   * Runs the whole list from getRecreateDatabaseCommands and throws if executeSQLStatements
   * reports a failure.
   */
  void createUser() {
    if (! executeSQLStatements(getRecreateDatabaseCommands()))
      throw new RuntimeException("Failed to re-create user. Please check logs for details.");
  }

  private void executeSQLStatementAndThrowOnError(String sql) {
    if (!executeSQLStatements(Collections.singletonList(sql))) {
      throw new RuntimeException("Failed to execute SQL. Please check logs for details.");
    }
  }

  /**
   * Any non-null result counts as Oracle-maintained. A user missing from dba_users therefore
   * passes this check.
   */
  private boolean isAdminUser(String dbUser) {
    dbUser = dbUser.toUpperCase();
    String isOracleMaintained = executeSQLSelectOfString("SELECT 'Y' FROM dba_users WHERE username = '" + dbUser + "' AND oracle_maintained = 'Y'");
    return isOracleMaintained != null;
  }

  /**
   * CREATE USER comes first because every later statement names the user. The default tablespace
   * is the config's table dataspace for a null argument. Grants follow, then the optional
   * statspack role, the RDS-only Java permission, unlimited quota on each configured dataspace,
   * the test-only GW_ loop, and QUERY REWRITE last.
   */
  private List<String> getRecreateDatabaseCommands() {
    DataspaceConfig dataspaceConfig = new DataspaceConfig(DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getUpgradeXMLNode().getOraDbDdlXMLNode());
    List<String> sqlCommands = new ArrayList<>();
    sqlCommands.add("CREATE USER " + getDBInfo().getDBUser() + " identified by " + getDBInfo().getDBPassword() + " default tablespace " + dataspaceConfig.getTableDataspace(null));
    sqlCommands.add("GRANT CREATE session, create procedure, create trigger, create operator to " + getDBInfo().getDBUser());
    sqlCommands.add("GRANT CREATE table, create view, create sequence, create tablespace to " + getDBInfo().getDBUser());
    sqlCommands.add("GRANT SELECT any dictionary to " + getDBInfo().getDBUser());
    sqlCommands.add("GRANT ALTER session to " + getDBInfo().getDBUser());
    // Only ORA-01919 (sqlcode -1919, role missing) is swallowed; any other error is re-raised, so
    // this list fails on it.
    sqlCommands.add("declare\n" + "begin\n" +
        "  execute immediate 'grant statspackrole to " + getDBInfo().getDBUser() + "';\n" +
        "dbms_output.put_line('Granted role Statspackrole');\n" +
        "exception\n" +
        "when others then\n" +
        "    if sqlcode = -1919 then\n" +
        "        dbms_output.put_line('Statspackrole does not exist');\n" +
        "        null; -- ignore ora-01919: role 'statspackrole' does not exist\n" +
        "    else\n" +
        "        raise;\n" +
        "    end if;\n" +
        "end;\n");
    // On RDS only, the schema user also gets the JServer LoadClassInPackage permission through
    // dbms_java.
    if (isAwsRdsDatabase()) {
      sqlCommands.add("begin\n" +
          "dbms_java.grant_permission('" + getDBInfo().getDBUser().toUpperCase() + "','SYS:oracle.aurora.security.JServerPermission','LoadClassInPackage.*','');\n" +
          "end;\n");
    }
    for (String configuredDataspace : dataspaceConfig.getAllConfiguredDataspaces()) {
      sqlCommands.add("ALTER USER " + getDBInfo().getDBUser() + " quota unlimited on " + configuredDataspace);
    }
    if (InitTab.isRunningTests()) {
      // When running tests, also grant quota on any GW_ tablespaces
      sqlCommands.add("declare\n" +
          "execstr varchar2(200);\n" +
          "begin\n" +
          "for trow in (select tablespace_name tbspname from dba_tablespaces where tablespace_name like 'GW_%') loop\n" +
          "execstr :=  'alter user " + getDBInfo().getDBUser() +" quota unlimited on ' || trow.tbspname ;\n" +
          "execute immediate execstr;\n" +
          "end loop;\n" +
          "dbms_output.put_line('Added quota on any GW_ tablespaces besides the configured ones');\n" +
// ignore any failures if the tablespace is not accessible.
          "Exception\n" +
          "  When others then\n" +
          "    dbms_output.put_line('Ignore any failures while granting permissions on GW_ tablespaces');\n" +
          "end;\n");
    }
    sqlCommands.add("GRANT QUERY rewrite to " + getDBInfo().getDBUser());
    return sqlCommands;
  }

  /**
   * Returns the local dump path, or the S3 key on RDS. Order: resolve the directory, install
   * helpers (and on non-RDS grant file access and delete an old dump), open the export job, add
   * dump and log files, filter to the schema, start it, wait, then copy the dump out. Helpers are
   * dropped whatever happens.
   */
  @Override
  public String backupDatabase(String backupName) {
    setActionName("backup");
    // Resolved before anything else because the permission grant and delete statements below embed
    // this path.
    final String dataPumpDirPath = readAndMaybeFixDataPumpDirPath();
    try {
      List<String> sqlCommands = new ArrayList<>();
      sqlCommands.addAll(getCreateJavaSourceSQL());

      // The permission grant is placed after the helper functions in the list but before the
      // delete, since the delete runs the Java delete function on a full path. Clearing an earlier
      // dump with the same name keeps the export from meeting a leftover file.
      if (!isAwsRdsDatabase()) {
        sqlCommands.add(getStatementToSetFilePermissions(dataPumpDirPath));
        sqlCommands.add(getDeleteDumpFileSQL(dataPumpDirPath, backupName));
      }

      if (!executeSQLStatements(sqlCommands, true)) {
        throw new RuntimeException("Failed during preamble of backup task. Please check logs for details.");
      }
      // One connection carries the whole job: the Data Pump handle from OPEN belongs to the
      // session that opened it.
      try (final Connection connection = getConnection()) {
        BigDecimal jobHandle = createDataPumpJob(connection, true);
        // The inner finally detaches whether setup, the job or the copy fails, so this session
        // always releases the handle.
        try {
          setupDataPumpDumpFile(connection, jobHandle, backupName);
          setupDataPumpLogFile(connection, jobHandle, backupName);
          setupMetadataFilter(connection, jobHandle);
          try {
            startDataPumpJob(connection, jobHandle);
          } catch (SQLException e) {
            // It seems that sometimes 'start_job' method works as expected, still throwing "ORA-31627: API call succeeded but more information is available"
            if (!e.getMessage().contains("ORA-31627: API call succeeded but more information is available"))
              throw e;
          }
          // Returns only after the job reaches COMPLETED or STOPPED, or throws with the job's
          // error text.
          waitForDataPumpJob(backupName, connection, jobHandle);
          String backupFilename;
          if (isAwsRdsDatabase()) {
            backupFilename = streamFileFromDatabaseToS3(backupName);
          } else {
            backupFilename = streamFileFromServerToLocal(backupName);
          }
          return backupFilename;
        } finally {
          detachFromDataPumpJob(connection, jobHandle);
        }
      } catch (SQLException e) {
        // The job name depends only on the schema user, so a second run for the same user while a
        // job is still registered clashes with it; the hint points at dba_datapump_jobs.
        logHintIfJobAlreadyExists();
        LoggerCategory.TEST.error(e.getMessage());
        throw new RuntimeException(e);
      }
    } finally {
      // Runs even if the preamble failed, so helper objects never outlive the call.
      cleanUpObjects();
    }
  }

  /**
   * Opens a schema-mode job and returns its numeric handle. With export true the call is
   * OPEN(operation => 'EXPORT', ..., job_name => 'DATAPUMPE' + suffix, version => 'LATEST').
   * Import omits the version and uses 'DATAPUMPI' + suffix.
   */
  private BigDecimal createDataPumpJob(Connection connection, boolean export) throws SQLException {
    String sql = "{ ? = call DBMS_DATAPUMP.OPEN(operation => '" + (export ? "EXPORT" : "IMPORT") + "', job_mode => 'SCHEMA', job_name => '" + getDatapumpJobName(export) + "'" + (export ? ", version => 'LATEST'" : "") + ")}";
    LoggerCategory.TEST.info("Executing SQL statement: " + sql);
    try (CallableStatement statement = connection.prepareCall(sql)) {
      statement.registerOutParameter(1, JDBCType.NUMERIC);
      statement.execute();
      return statement.getBigDecimal(1);
    }
  }

  /**
   * Without a filetype argument ADD_FILE adds a dump file; the directory object depends on
   * isAwsRdsDatabase.
   */
  private void setupDataPumpDumpFile(Connection connection, BigDecimal jobHandle, String backupName) throws SQLException {
    String sql = "{ call DBMS_DATAPUMP.ADD_FILE(handle => ?, filename => '" + getBackupFileNameForDataPump(backupName) + "', directory => '" + (isAwsRdsDatabase() ? RDS_DATA_PUMP_DIR_OBJECT_NAME : DATA_PUMP_DIR_OBJECT_NAME) + "') }";
    executeCallableStatementWithJobHandle(connection, jobHandle, sql);
  }

  /**
   * The log file sits in the same directory under the dump name plus ".log", which is the name
   * readLogs polls.
   */
  private void setupDataPumpLogFile(Connection connection, BigDecimal jobHandle, String backupName) throws SQLException {
    String sql = "{ call DBMS_DATAPUMP.ADD_FILE(handle => ?, filename => '" + getLogFileNameForDataPump(backupName) + "', directory => '" + (isAwsRdsDatabase() ? RDS_DATA_PUMP_DIR_OBJECT_NAME : DATA_PUMP_DIR_OBJECT_NAME) + "', filetype => DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE) }";
    executeCallableStatementWithJobHandle(connection, jobHandle, sql);
  }

  private void setupMetadataFilter(Connection connection, BigDecimal jobHandle) throws SQLException {
    // Doubled quotes escape inside the PL/SQL literal, so for user "app" the filter value is IN
    // ('APP').
    String sql = "{ call DBMS_DATAPUMP.METADATA_FILTER(handle => ?, name => 'SCHEMA_EXPR', value => 'IN (''" + getDBInfo().getDBUser().toUpperCase() + "'')') }";
    executeCallableStatementWithJobHandle(connection, jobHandle, sql);
  }

  private void startDataPumpJob(Connection connection, BigDecimal jobHandle) throws SQLException {
    String sql = "{ call DBMS_DATAPUMP.START_JOB(handle => ?) }";
    executeCallableStatementWithJobHandle(connection, jobHandle, sql);
  }

  /**
   * The calling thread blocks in a PL/SQL status loop while a daemon thread streams the job log
   * through the read function, on a second connection.
   */
  private void waitForDataPumpJob(String backupName, Connection connection, BigDecimal jobHandle) throws SQLException {
    // Reset first so a true left by an earlier call cannot end the new thread's loop after a
    // single read.
    _stopFetchingLogs = false;
    Thread thread = new Thread(() -> {
      String logFilename = getLogFileNameForDataPump(backupName);
      // Byte offsets for the read function start at 1, as DBMS_LOB offsets do.
      long position = 1;
      // A separate connection is needed because the main connection is blocked in the status loop
      // until the job ends.
      try (final Connection connection2 = getConnection()) {
        do {
          position = readLogs(logFilename, position, connection2);
        } while (!_stopFetchingLogs);
        // A last read after the flag is set catches log lines written since the previous poll.
        readLogs(logFilename, position, connection2);
      } catch (SQLException | IOException e) {
        LoggerCategory.TEST.info("Failed to stream logs", e);
        throw new RuntimeException(e);
      }
    });
    // Daemon so that a log thread which outlives the join cannot keep the JVM running.
    thread.setDaemon(true);
    thread.start();
    // Calls get_status with a timeout of -1 until the state is COMPLETED or STOPPED. It appends
    // the first log text of each error status to l_error. If any error status was seen, it raises
    // -20000 with the first 2000 characters, which reaches Java as an SQLException.
    String sql = "DECLARE\n" +
        "l_dp_handle NUMBER;\n" +
        "v_job_state VARCHAR2(4000);\n" +
        "l_error VARCHAR2(4000);\n" +
        "sts ku$_Status;\n" +
        "le ku$_LogEntry;\n" +
        "BEGIN\n" +
        "l_dp_handle := ?;\n" +
        "v_job_state := 'UNDEFINED';\n" +
        "le := NULL;\n" +
        "WHILE (v_job_state != '" + JOB_SUCCESS + "') AND (v_job_state != 'STOPPED') LOOP\n" +
        "  dbms_datapump.get_status(l_dp_handle, dbms_datapump.ku$_status_job_error, -1, v_job_state, sts);   \n" +
        "  IF (bitand(sts.mask,dbms_datapump.ku$_status_job_error) != 0)\n" +
        "  THEN \n" +
        "    le := sts.error;\n" +
        "    l_error := l_error ||';'||le(le.FIRST).LogText;\n" +
        "  END IF;\n" +
        "END LOOP;\n" +
        "IF le IS NOT NULL \n" +
        "THEN\n" +
        "  RAISE_APPLICATION_ERROR (-20000, 'ERROR: Oracle Data Pump failed:'||SUBSTR(l_error,1,2000));\n" +
        "END IF;  \n" +
        "END;\n";
    LoggerCategory.TEST.info("Executing SQL statement: " + sql);
    try (CallableStatement statement = connection.prepareCall(sql)) {
      statement.setBigDecimal(1, jobHandle);
      statement.execute();
    } finally {
      // The pause gives the log thread time to pick up the final lines before the flag ends its
      // loop. The interrupt cuts its 5-second sleep short, and the join waits at most 10 seconds.
      try {
        Thread.sleep(POLL_INTERVAL);
      } catch (InterruptedException ignored) {
      }
      _stopFetchingLogs = true;
      thread.interrupt();
      try {
        thread.join(POLL_INTERVAL);
      } catch (InterruptedException ignored2) {
      }
    }
  }

  /**
   * Calls the read function with the log name and position, logs any content returned, and returns
   * the OUT value of parameter 2 as the position for the next call.
   */
  private long readLogs(String logFilename, long position, Connection connection2) throws SQLException, IOException {
    String streamFileSQL = "{ ? = call " + getReadFromPosFunctionName() + "('" + logFilename + "', ?) }";
    try (final CallableStatement statement = connection2.prepareCall(streamFileSQL)) {
      statement.registerOutParameter(1, JDBCType.BLOB);
      statement.registerOutParameter(2, JDBCType.BIGINT);
      statement.setLong(2, position);
      statement.execute();
      Blob blob = statement.getBlob(1);
      // A null BLOB means the file does not exist yet or is shorter than the position; the
      // position is then returned unchanged and nothing is logged.
      if (!statement.wasNull()) {
        position = statement.getLong(2);
        try (final Reader reader = StreamUtil.getInputStreamReader(blob.getBinaryStream())) {
          String log = StreamUtil.getContent(reader);
          if (log.length() > 0) {
            LoggerCategory.TEST.info("Streaming log file from position {}: {}", position, streamFileSQL);
            LoggerCategory.TEST.info("\n"+log);
          }
        }
      }
    }
    // A 5-second pause; an interrupt from waitForDataPumpJob ends it early and is swallowed, so
    // the final read still runs.
    try {
      // pause between log polls
      Thread.sleep(POLL_INTERVAL / 2);
    } catch (InterruptedException ignored) {
    }
    return position;
  }

  private void detachFromDataPumpJob(Connection connection, BigDecimal jobHandle) throws SQLException {
    String sql = "{ call DBMS_DATAPUMP.DETACH(handle => ?) }";
    executeCallableStatementWithJobHandle(connection, jobHandle, sql);
  }

  /**
   * The job handle is always bound as parameter 1; every other value is already concatenated into
   * sql.
   */
  private void executeCallableStatementWithJobHandle(Connection connection, BigDecimal jobHandle, String sql) throws SQLException {
    LoggerCategory.TEST.info("Executing SQL statement: " + sql);
    try (CallableStatement statement = connection.prepareCall(sql)) {
      statement.setBigDecimal(1, jobHandle);
      statement.execute();
    }
  }

  /**
   * The key gets a "test/" prefix, so backup "base" yields "test/base.dmp". The returned string is
   * that key, not a local path. The SELECT starts an rdsadmin upload task and its TASK_ID result
   * is not read.
   */
  private String streamFileFromDatabaseToS3(String backupFileS3KeyPrefix) throws SQLException {
    LoggerCategory.TEST.info("Transferring file from server to S3");
    backupFileS3KeyPrefix = "test/" + backupFileS3KeyPrefix;
    try (final Connection connection = getConnection()) {
      String streamFileSQL = "SELECT " + getRDSUploadToS3FunctionName() +
          "(\n" + getDataPumpS3(backupFileS3KeyPrefix) + ")" +
          " \nAS TASK_ID FROM DUAL";
      try (final Statement statement = connection.createStatement()) {
        statement.executeQuery(streamFileSQL);
      }
    }
    return backupFileS3KeyPrefix + DATA_PUMP_BACKUP_FILE_EXTENSION;
  }

  /**
   * Reads the whole dump from byte 1 into one BLOB and copies it to the local path from
   * getBackupFilename. The read function returns NULL when the file is missing or its length is
   * below 1, i.e. empty, which raises the exception here.
   */
  private String streamFileFromServerToLocal(String backupName) throws SQLException {
    LoggerCategory.TEST.info("Transferring file from server to local");
    try (final Connection connection = getConnection()) {
      String backupFilename = getBackupFilename(backupName);
      String streamFileSQL = "{ ? = call " + getReadFromPosFunctionName() + "('" + getBackupFileNameForDataPump(backupName) + "', ?) }";
      LoggerCategory.TEST.info("Executing SQL statement: " + streamFileSQL);
      try (final CallableStatement statement = connection.prepareCall(streamFileSQL)) {
        statement.registerOutParameter(1, JDBCType.BLOB);
        statement.registerOutParameter(2, JDBCType.BIGINT);
        statement.setLong(2, 1); // pos: start reading at byte 1
        statement.execute();
        Blob blob = statement.getBlob(1);
        if (statement.wasNull()) {
          throw new RuntimeException("Dump file was empty?");
        }
        try {
          try (final FileOutputStream fos = new FileOutputStream(backupFilename)) {
            try (final InputStream in = blob.getBinaryStream()) {
              StreamUtil.copy(in, fos);
            }
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
      return backupFilename;
    }
  }

  /**
   * The extension decides the tool. If the base-class name, e.g. "base.dat", exists it goes to
   * imp; otherwise the ".dmp" name from getBackupFilenameClient goes to Data Pump.
   */
  @Override
  public void restoreDatabase(DbBackupInfo dbBackupInfo, String dbSpecificInfoForBackupRestore) {
    setActionName("restore");
    String backupFileName = getBackupFilenameForRestore(dbBackupInfo.name());
    if (backupFileName.endsWith(DATA_PUMP_BACKUP_FILE_EXTENSION)) {
      restoreDatabaseUsingDatapump(dbBackupInfo, dbSpecificInfoForBackupRestore, backupFileName);
    }else {
      restoreDatabaseUsingImpTool(dbSpecificInfoForBackupRestore, backupFileName);
    }
  }

  /**
   * Builds an imp command line: IMP under cmd.exe on Windows, impFerrite inside the test harness,
   * otherwise imp. The connect string is system credentials plus host, port and name. The log file
   * under /tmp is added off Windows only. A given source schema becomes FROMUSER/TOUSER; null
   * imports FULL=Y. A non-zero exit code throws, and an IOException is rethrown unchecked as its
   * root cause.
   */
  private void restoreDatabaseUsingImpTool(String dbSpecificInfoForBackupRestore, String backupFilename) {
    if (!new File(backupFilename).exists()) {
      throw new IllegalStateException("Couldn't find backup file to restore: " + backupFilename);
    }

    try {
      StringBuilder cmdBuilder = new StringBuilder(100);
      cmdBuilder.append(PlatformUtil.isWindows() ? "cmd.exe /C IMP " : (InitTab.isRunningTestsInHarness() ? "impFerrite " : "imp "))
          .append(getDefaultLoginString())
          .append(PlatformUtil.isWindows() ? "" : " LOG=/tmp/imp_" + getDBInfo().getDBUser() + ".log")
          .append(" STATISTICS=NONE FILE=");
      cmdBuilder.append(backupFilename);
      if (dbSpecificInfoForBackupRestore != null) {
        cmdBuilder.append(" FROMUSER=")
            .append(dbSpecificInfoForBackupRestore)
            .append(" TOUSER=")
            .append(getDBInfo().getDBUser());
      } else {
        cmdBuilder.append(" FULL=Y");
      }

      int retCode = runCommand(cmdBuilder.toString());
      if (retCode != 0) {
        throw new RuntimeException("Command failed with code: " + retCode);
      }
    } catch (IOException e) {
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
  }

  /**
   * Drops the schema user first, ignoring failure, then places the dump on the server and runs an
   * import job. oldSchema must be non-null here because maybeRemapSchemaObjects calls equals on
   * it. The password reset at the end runs only if nothing above threw.
   */
  private void restoreDatabaseUsingDatapump(DbBackupInfo dbBackupInfo, String oldSchema, String backupFilename) {
    dropUserNoFail();
    String dataPumpDirPath = readAndMaybeFixDataPumpDirPath();
    List<String> sqlCommands = new ArrayList<>();
    String backupName = dbBackupInfo.name();
    String backupLocation = dbBackupInfo.location();
    LoggerCategory.TEST.info("Backup File Location : " + backupLocation);
    try {
      // RDS needs only the helper functions before downloading from S3. Elsewhere the file
      // permission grant comes first, then the helpers, then removal of an old dump, then the
      // upload of the local file.
      if (isAwsRdsDatabase()) {
        sqlCommands.addAll(getCreateJavaSourceSQL());
        if (!executeSQLStatements(sqlCommands, true)) {
          throw new RuntimeException("Failed to setup restore. Please check logs for details.");
        }
        streamFileFromS3ToDatabase(dbBackupInfo);
      } else {
        sqlCommands.add(getStatementToSetFilePermissions(dataPumpDirPath));
        sqlCommands.addAll(getCreateJavaSourceSQL());
        sqlCommands.add(getDeleteDumpFileSQL(dataPumpDirPath, backupName));
        if (!executeSQLStatements(sqlCommands, true)) {
          throw new RuntimeException("Failed to setup restore. Please check logs for details.");
        }
        streamFileFromLocalToServer(backupName, backupFilename, dataPumpDirPath);
      }
      try (final Connection connection = getConnection()) {
        BigDecimal jobHandle = createDataPumpJob(connection, false);
        try {
          setupDataPumpDumpFile(connection, jobHandle, backupName);
          setupDataPumpLogFile(connection, jobHandle, backupName);
          // Remapping happens only when the backup's schema name differs from the current user.
          maybeRemapSchemaObjects(connection, jobHandle, oldSchema, getDBInfo().getDBUser());
          // REPLACE makes the import drop and re-create tables that already exist instead of
          // skipping them.
          setParameterForDataPumpJob(connection, jobHandle);
          try {
            startDataPumpJob(connection, jobHandle);
          } catch (SQLException e) {
            // It seems that sometimes 'start_job' method works as expected, still throwing "ORA-31627: API call succeeded but more information is available"
            if (!e.getMessage().contains("ORA-31627: API call succeeded but more information is available"))
              throw e;
          }
          waitForDataPumpJob(backupName, connection, jobHandle);
        } finally {
          detachFromDataPumpJob(connection, jobHandle);
        }
        // dump and log files are only deleted on non-RDS servers
        if (!isAwsRdsDatabase()) {
          // Results are not checked; a file that is already gone only makes the delete function
          // return "false".
          executeSQLStatements(Collections.singletonList(getDeleteDumpFileSQL(dataPumpDirPath, backupName)));
          executeSQLStatements(Collections.singletonList(getDeleteLogFileSQL(dataPumpDirPath, backupName)));
        }
      } catch (SQLException e) {
        logHintIfJobAlreadyExists();
        throw new RuntimeException(e);
      }
    } finally {
      cleanUpObjects();
    }
    // Kept outside the finally, so a failed restore skips the password reset.
    updatePasswordAfterRestore();
  }

  private void updatePasswordAfterRestore() {
    // Reset the schema user's password to the configured one after restoring
    String sql = "ALTER USER " + getDBInfo().getDBUser() + " IDENTIFIED BY " + getDBInfo().getDBPassword();
    executeSQLStatementAndThrowOnError(sql);
  }

  private void setParameterForDataPumpJob(Connection connection, BigDecimal jobHandle) throws SQLException {
    // Set before START_JOB, because job parameters are fixed once the job runs.
    String sql = "{ call DBMS_DATAPUMP.SET_PARAMETER(handle => ?, name => 'TABLE_EXISTS_ACTION', value => 'REPLACE') }";
    executeCallableStatementWithJobHandle(connection, jobHandle, sql);
  }

  /**
   * Example: oldSchema "app1" and newSchema "app2" remap APP1 to APP2. equals is case-sensitive,
   * so "app" against "APP" still issues a remap, of APP to APP.
   */
  private void maybeRemapSchemaObjects(Connection connection, BigDecimal jobHandle, String oldSchema, String newSchema) throws SQLException {
    if (!oldSchema.equals(newSchema)) {
      String sql = "{ call DBMS_DATAPUMP.METADATA_REMAP(handle => ?, name => 'REMAP_SCHEMA', old_value => '" + oldSchema.toUpperCase() + "', value => '" + newSchema.toUpperCase() + "') }";
      executeCallableStatementWithJobHandle(connection, jobHandle, sql);
    }
  }

  /**
   * Streams the local file as a BLOB into the Java write function, which writes it to
   * dataPumpDirPath + "/" + dump name. Any exception is logged and not thrown, so restore carries
   * on to the import job.
   */
  private void streamFileFromLocalToServer(String backupName, String backupFilename, String dataPumpDirPath) {
    try (final Connection connection = getConnection()) {
      String streamFileSQL = "SELECT " + getGWWriteFunctionName() + "('" + dataPumpDirPath
          + "/" + getBackupFileNameForDataPump(backupName) + "', ?) FROM dual";
      try (final PreparedStatement statement = connection.prepareStatement(streamFileSQL)) {
        try (final FileInputStream fis = new FileInputStream(backupFilename)) {
          LoggerCategory.TEST.info("Executing SQL statement: " + streamFileSQL);
          statement.setBinaryStream(1, fis);
          statement.executeUpdate();
        }
      }
    } catch (Exception e) {
      LoggerCategory.TEST.error(e.getMessage(), e);
    }
  }

  /**
   * Returns only once a file for the backup name is found in the RDS directory. Example for the
   * fallback key: location "./bak/base.7z" drops two characters to "bak/base.7z", then becomes
   * "bak/base.dmp".
   */
  private void streamFileFromS3ToDatabase(DbBackupInfo dbBackupInfo) {
    String backupFileS3KeyPrefix = "test/" + dbBackupInfo.name();
    // First try the key under "test/"
    if (executeDownloadBackupFileFromS3Sql(dbBackupInfo.name(), backupFileS3KeyPrefix)) {
      return;
    }

    // Otherwise use the backup location without its first two characters, with .7z replaced by .dmp
    backupFileS3KeyPrefix = dbBackupInfo.location().substring(2).replace(ZIP_FILE_EXTENSION, DATA_PUMP_BACKUP_FILE_EXTENSION);
    if (!executeDownloadBackupFileFromS3Sql(dbBackupInfo.name(), backupFileS3KeyPrefix)) {
      throw new RuntimeException("Failed to download db backup file from s3 to database instance.");
    }
  }

  /**
   * If the directory object is missing, it takes the RDS directory's path and marks the object to
   * be created with it. Otherwise it reads the platform: on Linux a path other than /tmp is
   * switched to /tmp, and elsewhere one trailing separator is removed, e.g. "C:\dp\" becomes
   * "C:\dp", because callers append "/" + file name. Updates are written only off RDS.
   */
  @NotNull
  private String readAndMaybeFixDataPumpDirPath() {
    String dataPumpDirPath = executeSQLSelectOfString("SELECT directory_path FROM dba_directories WHERE directory_name = '" + DATA_PUMP_DIR_OBJECT_NAME + "'");
    boolean needToUpdate = false;
    String reason = null;
    if (dataPumpDirPath == null) {
      needToUpdate = true;
      dataPumpDirPath = executeSQLSelectOfString("SELECT directory_path FROM dba_directories WHERE directory_name = '" + RDS_DATA_PUMP_DIR_OBJECT_NAME + "'");
      reason = "Default data pump directory does not exist";
    }
    if (!needToUpdate) {
      String platform = executeSQLSelectOfString("SELECT platform_name FROM v$database");
      boolean isLinux = platform.toLowerCase().contains("linux");
      if (isLinux) {
        if (dataPumpDirPath.equals("/tmp")) {
          return dataPumpDirPath;
        }
        needToUpdate = true;
        reason = "always use /tmp on Linux";
        dataPumpDirPath = "/tmp";
      } else if (dataPumpDirPath.endsWith("/") || dataPumpDirPath.endsWith("\\")) {
        needToUpdate = true;
        reason = "removing trailing separator";
        dataPumpDirPath = dataPumpDirPath.substring(0, dataPumpDirPath.length() - 1);
      }
    }
    if (needToUpdate && !isAwsRdsDatabase()) {
      try (final Connection connection = getConnection()) {
        try (final Statement statement = connection.createStatement()) {
          LoggerCategory.TEST.warn("Updating data pump dir " + DATA_PUMP_DIR_OBJECT_NAME + " to {}, because: {}", dataPumpDirPath, reason);
          String sql = "CREATE OR REPLACE DIRECTORY " + DATA_PUMP_DIR_OBJECT_NAME + " as '" + dataPumpDirPath + "'";
          LoggerCategory.TEST.info("Executing SQL statement: " + sql);
          statement.execute(sql);
        }
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }
    LoggerCategory.TEST.info("Directory path: " + dataPumpDirPath);
    return dataPumpDirPath;
  }

  /**
   * Compiles the Java source under the per-user class name, then ends the session's Java state so
   * the new class is loaded. It then defines the delete and write wrappers over that class and a
   * pure PL/SQL read function. Delete and write take full paths, which is why non-RDS runs grant
   * the FilePermission; read uses the directory object.
   */
  private List<String> getCreateJavaSourceSQL() {
    String javaClassName = getJavaFunctionName();
    List<String> sqls = new ArrayList<>();
    sqls.add("CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED \"" + javaClassName + "\" as \n" + getJavaSourceCode(javaClassName));
    sqls.add("SELECT DBMS_JAVA.ENDSESSION_AND_RELATED_STATE FROM DUAL");
    sqls.add("CREATE OR REPLACE FUNCTION " + getDeleteFunctionName() + "(fileName IN VARCHAR2) return VARCHAR2\n" +
        "  AS LANGUAGE JAVA NAME\n" +
        "    '" + javaClassName + ".delete(java.lang.String) return java.lang.String';\n");
    // Example with a 100-byte file: position 1 returns all 100 bytes, position 100 returns the
    // last byte, and position 101 returns NULL because 100 < 101. The BLOB is a session-duration
    // temporary LOB.
    sqls.add("CREATE OR REPLACE FUNCTION " + getReadFromPosFunctionName() + "(fileName IN VARCHAR2, position IN OUT NUMBER) RETURN BLOB\n" +
        "  AS \n" +
        "  my_blob BLOB;\n" +
        "  dest_src NUMBER := 1;\n" +
        "  my_bfile BFILE := BFILENAME('" + (isAwsRdsDatabase() ? RDS_DATA_PUMP_DIR_OBJECT_NAME : DATA_PUMP_DIR_OBJECT_NAME) + "', filename);\n" +
        "BEGIN\n" +
        "  IF DBMS_LOB.FILEEXISTS(file_loc => my_bfile) = 0\n" +
        "  OR DBMS_LOB.GETLENGTH(file_loc => my_bfile) < position THEN\n" +
        "    return NULL;\n" +
        "  END IF;\n" +
        "  DBMS_LOB.CREATETEMPORARY(lob_loc => my_blob, cache => FALSE, dur => DBMS_LOB.SESSION);\n" +
        "  DBMS_LOB.FILEOPEN(file_loc => my_bfile, open_mode=> DBMS_LOB.FILE_READONLY);\n" +
        "  DBMS_LOB.LOADBLOBFROMFILE(dest_lob => my_blob, src_bfile => my_bfile, amount => DBMS_LOB.LOBMAXSIZE, dest_offset => dest_src, src_offset => position);\n" +
        "  DBMS_LOB.FILECLOSEALL();\n" +
        "  return my_blob;\n" +
        "END;\n");
    sqls.add("CREATE OR REPLACE FUNCTION " + getGWWriteFunctionName() + "(fileName IN VARCHAR2, myBlob IN BLOB) return VARCHAR2\n" +
        "  AS LANGUAGE JAVA NAME\n" +
        "    '" + javaClassName + ".write(java.lang.String, java.sql.Blob) return java.lang.String';\n");
    return sqls;
  }

  /**
   * Named-argument list shared by the upload and download calls; only the S3 prefix varies.
   */
  private String getDataPumpS3(String backupFileS3Key) {
    return "p_bucket_name    =>  'is-db-upgrade-backup', \n" +
        "p_s3_prefix      =>  '" + backupFileS3Key + "', \n" +
        "p_directory_name =>  '" + RDS_DATA_PUMP_DIR_OBJECT_NAME + "'";
  }

  /**
   * Starts an rdsadmin download, then lists the RDS directory up to three times, 10 seconds apart.
   * It returns true once a file's name before ".dmp" equals the backup name, e.g. "base.dmp" for
   * "base". Any exception, including a failed download start, is logged and gives false.
   */
  private boolean executeDownloadBackupFileFromS3Sql(String backupFileName, String backupFileS3KeyPrefix) {

    String streamFileSQL = "SELECT " + getRDSDownloadFrom3FunctionName() +
      "(\n" + getDataPumpS3(backupFileS3KeyPrefix) + ")" +
      " \nAS TASK_ID FROM DUAL";
    String getDataDumpFilesSQL = "select filename from table(rdsadmin.rds_file_util.listdir(p_directory => '" + RDS_DATA_PUMP_DIR_OBJECT_NAME + "'))";

    try (final Connection connection = getConnection()) {
      try (final Statement statement = connection.createStatement()) {
        executeSQLStatementAndThrowOnError(streamFileSQL);

        for (int retry = 0; retry < MAX_NUM_POLLING_DB_BACKUP_FILES; retry++) {
          try {
            Thread.sleep(POLL_INTERVAL);
          } catch (InterruptedException ignored) {
          }

          LoggerCategory.TEST.info("Executing SQL statement: " + getDataDumpFilesSQL);

          ResultSet resultSet = statement.executeQuery(getDataDumpFilesSQL);
          while (resultSet.next()) {
            String fileName = resultSet.getString(1);

            if (fileName.split(".dmp")[0].equals(backupFileName)) {
              return true;
            }
          }
        }

        return false;
      }
    } catch (Exception e) {
      LoggerCategory.TEST.error(e.getMessage(), e);
    }

    return false;
  }

  @NotNull
  private String getDeleteDumpFileSQL(String dataPumpDirPath, String backupName) {
    return getDeleteFileSQL(dataPumpDirPath, getBackupFileNameForDataPump(backupName));
  }

  @NotNull
  private String getDeleteLogFileSQL(String dataPumpDirPath, String backupName) {
    return getDeleteFileSQL(dataPumpDirPath, getLogFileNameForDataPump(backupName));
  }

  @NotNull
  private String getDeleteFileSQL(String dataPumpDirPath, String fileName) {
    // The path is dataPumpDirPath + "/" + fileName, passed to the Java delete function, which
    // returns "true" only if the file existed and was removed.
    return "SELECT " + getDeleteFunctionName() + "('" + dataPumpDirPath + "/" + fileName + "') FROM dual";
  }

  /**
   * Each drop runs on its own, so a drop that fails because an object was never created does not
   * stop the others.
   */
  private void cleanUpObjects() {
    for (String sql : getDropJavaSourceSQL()) {
      executeSQLStatements(Collections.singletonList(sql));
    }
  }

  private List<String> getDropJavaSourceSQL() {
    OracleDdlSupport oracleDdlSupport = new OracleDdlSupport();
    List<String> sqls = new ArrayList<>();
    sqls.add(oracleDdlSupport.getDropFunctionSQL(getDeleteFunctionName()));
    sqls.add(oracleDdlSupport.getDropFunctionSQL(getReadFromPosFunctionName()));
    sqls.add(oracleDdlSupport.getDropFunctionSQL(getGWWriteFunctionName()));
    sqls.add(oracleDdlSupport.getDropJavaSourceSQL(getJavaFunctionName()));
    return sqls;
  }

  // Java source compiled in the database; the class is renamed to the per-user name
  @NotNull
  private String getJavaSourceCode(String javaClassName) {
    // delete returns the string "true" or "false"; write copies the BLOB to the path in 2048-byte
    // blocks and returns null.
    String javaSourceCode = "import java.io.File;\n" +
        "import java.io.FileOutputStream;\n" +
        "import java.io.InputStream;\n" +
        "import java.sql.Blob;\n" +
        "\n" +
        "public class OracleJavaFunctionSource {\n" +
        "  public static String delete(String fileName) throws Exception {\n" +
        "    final File file = new File(fileName);\n" +
        "    return Boolean.toString(file.exists() && file.delete());\n" +
        "  }\n" +
        "\n" +
        "  public static String write(String fileName, Blob myBlob) throws Exception {\n" +
        "    final byte[] block = new byte[2048];\n" +
        "    FileOutputStream fos = new FileOutputStream(fileName);\n" +
        "    try {\n" +
        "      InputStream input = myBlob.getBinaryStream();\n" +
        "      try {\n" +
        "        int len;\n" +
        "        while ((len = input.read(block)) != -1) {\n" +
        "          fos.write(block, 0, len);\n" +
        "        }\n" +
        "      } finally {\n" +
        "        input.close();\n" +
        "      }\n" +
        "    } finally {\n" +
        "      fos.close();\n" +
        "    }\n" +
        "    return null;\n" +
        "  }\n" +
        "}\n";
    // A package declaration would move the class into a package, while the call specs name the
    // class with no package.
    if (javaSourceCode.contains("package ")) {
      throw new IllegalStateException("Please copy the source from the import lines and below. Do not include the package declaration.");
    }
    // Example: "public class OracleJavaFunctionSource {" becomes "public class GWDBResetToolABC{"
    // for suffix ABC. The regex consumes the space and the replacement adds none, which still
    // compiles.
    return javaSourceCode.replaceFirst("public class (\\w*) ", "public class " + javaClassName);
  }

  @NotNull
  private String getJavaFunctionName() {
    // Every helper name carries the suffix, so different schema users on one database get separate
    // helper objects, files and job names.
    return "GWDBResetTool" + getUniqueSuffixForObjectNames();
  }

  @NotNull
  private String getReadFromPosFunctionName() {
    return "GWReadFromPos" + getUniqueSuffixForObjectNames();
  }

  @NotNull
  private String getDeleteFunctionName() {
    return "GWDelete" + getUniqueSuffixForObjectNames();
  }

  @NotNull
  private String getGWWriteFunctionName() {
    return "GWWrite" + getUniqueSuffixForObjectNames();
  }

  @NotNull
  private String getRDSUploadToS3FunctionName() {
    return "rdsadmin.rdsadmin_s3_tasks.upload_to_s3";
  }

  @NotNull
  private String getRDSDownloadFrom3FunctionName() {
    return "rdsadmin.rdsadmin_s3_tasks.download_from_s3";
  }

  @NotNull
  String getDatapumpJobName(boolean export) {
    // Export gives "DATAPUMPE" + suffix and import gives "DATAPUMPI" + suffix.
    return "DATAPUMP" + (export ? "E" : "I") + getUniqueSuffixForObjectNames();
  }

  @NotNull
  private String getBackupFileNameForDataPump(String backupName) {
    // Off RDS, "base" becomes "base" + suffix + ".dmp". On RDS it stays "base.dmp", which is the
    // name executeDownloadBackupFileFromS3Sql compares against after an S3 download.
    return isAwsRdsDatabase() ? backupName + DATA_PUMP_BACKUP_FILE_EXTENSION : backupName + getUniqueSuffixForObjectNames() + DATA_PUMP_BACKUP_FILE_EXTENSION;
  }

  @NotNull
  private String getLogFileNameForDataPump(String backupName) {
    return getBackupFileNameForDataPump(backupName) + ".log";
  }

  @NotNull
  private String getUniqueSuffixForObjectNames() {
    if (_uniqueSuffixForObjectNames == null) {
      // Hex of the fingerprint of the schema user name, uppercased.
      _uniqueSuffixForObjectNames = new FP64(getDBInfo().getDBUser()).toHexString().toUpperCase();
    }
    return _uniqueSuffixForObjectNames;
  }

  @NotNull
  private String getStatementToSetFilePermissions(String dataPumpDirPath) {
    return "{call DBMS_JAVA.GRANT_PERMISSION(" +
        "grantee => '" + getSystemUsername().toUpperCase() + "', " +
        "permission_type => 'SYS:java.io.FilePermission', " +
        "permission_name => '" + dataPumpDirPath + "/*', " +
        "permission_action => 'read,write,delete') }";
  }

  private void logHintIfJobAlreadyExists() {
    LoggerCategory.TEST.error("If job is already running, please contact an administrator.");
    LoggerCategory.TEST.error("You can also run this query:");
    LoggerCategory.TEST.error("  SELECT * FROM dba_datapump_jobs");
  }

  @Override
  public String getDBSpecificInfoForBackupRestore() {
    return getDBInfo().getDBUser();
  }

  /**
   * Tries the base-class name first. If that file is missing it tries the ".dmp" name, which on
   * RDS is returned without a local check because the dump comes from S3. If neither exists it
   * throws.
   */
  private String getBackupFilenameForRestore(String backupName) {
    String filename = getOldBackupFilenameClient(backupName);
    if (!new File(filename).exists()) {
      LoggerCategory.TEST.info("Couldn't find old backup extension ({}), trying new extension", filename);
      filename = getBackupFilenameClient(backupName);
      if (isAwsRdsDatabase())
        return filename;
      if (!new File(filename).exists()) {
        throw new IllegalStateException("Couldn't find backup file to restore, either old or new extension: " + filename);
      }
    }
    return filename;
  }

  @Override
  protected String getBackupFilenameClient(String backupName) {
    // Only a ".dat" ending is swapped, e.g. "dir/base.dat" becomes "dir/base.dmp"; any other name
    // is returned unchanged.
    String filename = super.getBackupFilenameClient(backupName);
    if (filename.endsWith(".dat")) {
      return filename.substring(0, filename.length() - ".dat".length()) + ".dmp";
    }
    return filename;
  }

  private String getOldBackupFilenameClient(String backupName) {
    return super.getBackupFilenameClient(backupName);
  }

  private String getDefaultLoginString() {
    // Format user/password@host[:port]/name, used only in the imp command line.
    return getSystemUsername() + "/" + getSystemPassword() + "@" + getConnectionSuffix();
  }

  /**
   * Falls back to "system" when DBInfo gives no system user.
   */
  private String getSystemUsername() {
    String username = getDBInfo().getSystemUsername();
    return username == null ? "system" : username;
  }

  /**
   * Falls back to a default when DBInfo gives no system password.
   */
  private String getSystemPassword() {
    String password = getDBInfo().getSystemPassword();
    return password == null ? "gw" : password;
  }

  /**
   * Logs the command with each occurrence of the password replaced by "****", then logs the
   * captured output once the command returns.
   */
  @SuppressWarnings("SameParameterValue")
  protected int runCommand(String cmd) throws IOException {
    // the command line carries the system password, so it is masked in the log
    String password = getSystemPassword();
    // An empty password is not replaced, since replacing "" would insert the mask between every
    // character.
    LoggerCategory.TEST.info("Running command: " + (password.isEmpty() ? cmd : cmd.replace(password, "****")));

    StringBuffer output = new StringBuffer();
    int retCode = CmdLineUtil.execCmdLine(cmd, null, output);
    LoggerCategory.TEST.info(output.toString());
    return retCode;
  }

  /**
   * Connections from the base class use the system account; each is tagged with that user, the
   * current action and the module name.
   */
  @Override
  public Connection getConnection() throws SQLException {
    Connection connection = super.getConnection();
    OracleSupport.setConnectionContext(connection, getSystemUsername(), _action, getModuleName());
    return connection;
  }

  /**
   * Connects straight through DriverManager as the schema user, on the same URL the system
   * connections use.
   */
  Connection getConnectionForUser() throws SQLException {
    Connection connection = DriverManager.getConnection(getConnectionURL(), getDBInfo().getDBUser(), getDBInfo().getDBPassword());
    OracleSupport.setConnectionContext(connection, getDBInfo().getDBUser(), _action, getModuleName());
    return connection;
  }

  private String getModuleName() {
    return "DBResetTool";
  }

  private void setActionName(String name) {
    // Example: "OracleResetTool:backup". getClass reports a subclass name when one is used.
    _action = getClass().getSimpleName() + ":" + name;
  }

  @Override
  public String getConnectionURL() {
    return "jdbc:oracle:thin:@" + getConnectionSuffix();
  }

  /**
   * Example: server "dbhost", port "1521" and name "orcl" give "dbhost:1521/orcl"; a null port
   * gives "dbhost/orcl".
   */
  private String getConnectionSuffix() {
    StringBuilder jdbcURL = new StringBuilder();
    jdbcURL.append(getDBInfo().getDBServer());
    String port = getDBInfo().getDBPort();
    if (port != null) {
      jdbcURL.append(":").append(port);
    }
    jdbcURL.append("/").append(getDBInfo().getDBName());
    return jdbcURL.toString();
  }

  @Override
  protected String getConnectionUser() {
    return getSystemUsername();
  }

  @Override
  protected String getConnectionPassword() {
    return getSystemPassword();
  }

  public boolean isAwsRdsDatabase() {
    // Evaluated on every call, so each RDS branch follows the current database type.
    return DBType.getCurrentType().isAwsRdsDatabase();
  }

}
