package com.elnovio.testharness.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.PDQueryResultSetHandler;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwExtension;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwHelper;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.server.Version;

import gw.api.system.PLLoggerCategory;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.postgresql.jdbc.PgConnection;

public class PostgreSQLResetTool extends DBResetTool {
  /**
   * System property holding a prefix for the pg_dump command, e.g. a Docker run command such as:
   *   docker run --dns=<nameserver> --rm postgres:alpine
   */
  public static final String PG_DUMP_PREFIX_PARAM_NAME = "gw.pg.dump.prefix";

  /**
   * Create with the given client and server backup directories.
   */
  protected PostgreSQLResetTool(String backupDirClient, String backupDirServer) {
    super(backupDirClient, backupDirServer);
  }

  /** Package-level constructor to facilitate unit testing. */
  PostgreSQLResetTool(DBInfo dbInfo, String backupDirClient, String backupDirServer) {
    super(dbInfo, backupDirClient, backupDirServer);
  }

  @Override
  public void recreateDatabase() {
    LoggerCategory.TEST.info("Recreate database " + getDBInfo().getGivenDatabaseName() + " (user " + getDBInfo().getDBUser() + ")");
    // Recreating as a user that can create databases is refused before anything is dropped.
    if (canCreateDatabases(getDBInfo().getDBUser())) {
      throw new RuntimeException("ERROR while dropping db as you are using an inappropriate database user ("
              + getDBInfo().getDBUser() + ") in your jdbc url!");
    }
    // The drop must fully succeed before creation. Otherwise CREATE USER or CREATE DATABASE would
    // hit leftover objects.
    boolean success = dropUserAndDatabaseDontThrow();
    successOrThrow(success);

    createUserAndDatabase();
    // Extensions are created as the system user because the database owner is a plain user without
    // CREATEDB.
    try (Connection connection = DriverManager.getConnection(getConnectionURLForDB(), getSystemUsername(),  getSystemPassword()))
    {
      List<String> sqls = new ArrayList<>();
      sqls.add("CREATE EXTENSION postgis");
      sqls.add("CREATE EXTENSION unaccent");
      sqls.add("CREATE EXTENSION pg_stat_statements");
      try (Statement statement = connection.createStatement()) {
        for (String sql : sqls) {
          LoggerCategory.TEST.info("Executing SQL statement: " + sql);
          statement.execute(sql);
        }
      }
      // Add the FDW extension, if one is available
      setupFdw(connection);
    }
    catch (SQLException e) {
      throw new RuntimeException("HINT: Perhaps the postgis or unaccent extension is not installed on the database server.", e);
    }
    LoggerCategory.TEST.info("Recreate database " + getDBInfo().getGivenDatabaseName() + " (user " + getDBInfo().getDBUser() + ") done");
  }

  private void setupFdw(Connection connection) {
   // This adapter runs FdwHelper's queries on the given system-user connection. Query context
   // parameters are not supported, and DDL runs with no result handler.
   PDQueryExecutor pdQueryExecutor = new PDQueryExecutor() {
     @Override
     protected long executeQueryImpl(String sql, List<Object> context, PDQueryResultSetHandler resultSetHandler) {
       assert context == null || context.isEmpty();

       return executeSQL(sql, resultSetHandler);
     }

     @Override
     protected void executeDDLImpl(String sql) {
       executeSQL(sql, null);
     }

     private int executeSQL(String sql, PDQueryResultSetHandler resultSetHandler) {
       LoggerCategory.TEST.info("Executing SQL statement: " + sql);
       try (PreparedStatement statement = connection.prepareStatement(sql)) {

         boolean isQuery = statement.execute();

         // A false result means an update count or no result, so zero rows are reported.
         if (!isQuery) {
           return 0;
         } else {
           int numRows = 0;
           ResultSet resultSet = statement.getResultSet();
           while (resultSet.next()) {
             resultSetHandler.readRow(resultSet);
             numRows++;
           }

           return numRows;
         }
       } catch (SQLException e) {
         throw new RuntimeException(e);
       }
     }
   };

   FdwHelper fdwHelper = new FdwHelper(pdQueryExecutor, Version.getAppCode());

   FdwExtension fdwExtension = fdwHelper.getAvailableFdwExtension();

   if (fdwExtension == FdwExtension.none) {
     return;
   }

   fdwHelper.createFdwOperator(fdwExtension).setupExtension(getDBInfo().getDBUser());
  }

  /** Create user and database according to the properties specified in {@link #getDBInfo()}. */
  void createUserAndDatabase() {
    // Names and the password are concatenated into SQL unquoted. They must be valid unquoted
    // PostgreSQL identifiers and literals, and unquoted names fold to lower case.
    List<String> statements = Arrays.asList("CREATE USER " + getDBInfo().getDBUser() +
        " WITH PASSWORD '" + getDBInfo().getDBPassword() + "'",
        "GRANT " + getDBInfo().getDBUser() + " TO " + getSystemUsername(),
        "CREATE DATABASE " + getDBInfo().getDBName() + " WITH OWNER=" + getDBInfo().getDBUser() +
            " ENCODING='UTF8' LC_COLLATE= 'C' template=template0");
    boolean success = executeSQLStatements(statements);
    successOrThrow(success);
    // Tablespaces whose names start with "pg_" are excluded, so only user-created tablespaces are
    // granted.
    successOrThrow(runForAllNonAdminTablespaces(true));
  }

  /**
   * Running this with a true value will allow the database user to create a TABLE in every tablespace.
   * <p/>
   * Running this with a false value will remove that grant.
   *
   * @param trueForGrantFalseForRevoke true for GRANT, false for REVOKE.
   *
   */

  private boolean runForAllNonAdminTablespaces(boolean trueForGrantFalseForRevoke)
  {
    boolean success = true;

    String sql = "SELECT spcname FROM pg_tablespace WHERE spcname NOT LIKE 'pg_%'";

    List<String> sqlsGrant = new ArrayList<String>();
    try (Connection connection = getConnection();
         Statement statement = connection.createStatement()) {
      LoggerCategory.TEST.info("Executing SQL SELECT statement: " + sql);
      ResultSet resultSet = statement.executeQuery(sql);
      while (resultSet.next()) {

        sqlsGrant.add((trueForGrantFalseForRevoke ? "GRANT" : "REVOKE") + " CREATE ON TABLESPACE " + resultSet.getString(1) +
                (trueForGrantFalseForRevoke ? " TO " : " FROM ") + getDBInfo().getDBUser());
      }
    }
    catch (SQLException ex) {
      LoggerCategory.TEST.error(ex.getMessage(), ex);
      success = false;
    }
    // Statements gathered before a failed SELECT are still run. The result is false if either step
    // failed.
    success &= executeSQLStatements(sqlsGrant);

    return success;
  }



 private void successOrThrow(boolean success) {
    if (!success) {
      throw new RuntimeException("Dropping and recreating PostgreSQL database failed. See logs for details.");
    }
  }

  /** Drop specified database and user. */
  @VisibleForTesting
  boolean dropUserAndDatabaseDontThrow() {
    // The revoke result is ignored. On a first run the user may not exist yet, and that must not
    // block the drop.
    runForAllNonAdminTablespaces(false);
    return executeSQLStatements(Arrays.asList(
            "SELECT pg_terminate_backend(pg_stat_activity.pid) FROM pg_stat_activity " +
              "WHERE pg_stat_activity.datname = '" + getDBInfo().getDBName() + "' " +
              "AND pid <> pg_backend_pid()",
            "DROP DATABASE IF EXISTS " + getDBInfo().getDBName(),
            "DROP USER IF EXISTS " + getDBInfo().getDBUser(),
            "DROP SERVER IF EXISTS log_server"));
  }

  /**
   * Check whether the user name specified in this object exists on the database server. Note that names are
   * coerced to lowercase whereas PostgreSQL is case sensitive.
   */
  boolean doesUserExist() {
    return "Y".equals(
        executeSQLSelectOfString("SELECT 'Y' FROM pg_user WHERE usename = '" +
                                 getDBInfo().getDBUser().toLowerCase() + "'"));
  }

  /** Check whether dbUser is allowed to create databases. */
  private boolean canCreateDatabases(String dbUser) {
    String result = executeSQLSelectOfString("SELECT 'Y' FROM pg_user WHERE usename = '" +
                                             dbUser.toLowerCase() + "' AND usecreatedb");
    // A user counts as able to create databases if at least one row is returned, whatever its
    // value.
    return result != null;
  }

  /** Returns a database connection as {@link #getDBInfo()#getDBUser}. */
  PgConnection getConnectionForUser() throws SQLException {
    return DriverManager.getConnection(getConnectionURLForDB(), getDBInfo().getDBUser(),
                                       getDBInfo().getDBPassword()).unwrap(PgConnection.class);
  }

  @Override
  public String backupDatabase(String backupName) {
    try {
      String pgDumpOutput = getPgDumpOutput();
      String fileName = getBackupFilenameClient(backupName);
      LoggerCategory.TEST.info("Backing up to file: " + fileName);
      FileUtil.copyToFile(new StringReader(pgDumpOutput), new File(fileName));
      return fileName;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private String getPgDumpOutput() throws IOException {
    String pgDumpCmd = getPgDumpCommandLine();
    // The command line carries the connection password, so mask it in the log
    PLLoggerCategory.TEST.info("Executing: {}", pgDumpCmd.replaceAll("password=[^&\\s]*", "password=****"));
    try {
      Process process = Runtime.getRuntime().exec(pgDumpCmd);

      StringBuffer stdOut = new StringBuffer();
      StringBuffer errOut = new StringBuffer();

      CmdLineUtil.getProcessOutput(process, stdOut, errOut);

      // Any stderr output, even warnings, is treated as a failed dump.
      if (errOut.length() > 0) {
        System.err.println(errOut.toString());
        throw new RuntimeException("pg_dump reported some errors. Please check the logs.");
      }

      return stdOut.toString();
    }
    catch (IOException ex) {
      // Hints about the prefix property are logged only when no prefix is set. The error is thrown
      // either way.
      String prefix = System.getProperty(PG_DUMP_PREFIX_PARAM_NAME);
      if (Strings.isNullOrEmpty(prefix)) {
        PLLoggerCategory.TEST.info("pg_dump failed -- please check the error message. "
                + "Perhaps you don't have it installed locally or the version is not compatible with the server?\n"
                + "Consider using the system parameter -D\"" + PG_DUMP_PREFIX_PARAM_NAME + " to prepend a prefix to the command (use double-quotes for the value), "
                + "such as a docker run command:\n    docker run --dns=<YOUR DNS SERVER, e.g. 192.168.7.10> --rm postgres:alpine\n"
                + "Or you can use ssh to connect to a machine which doesn't require password or has public key authentication:\n"
                + "    ssh username@host"
        );
      }

      throw new RuntimeException(ex);
    }
  }

  String getPgDumpCommandLine() {
    String cmd = System.getProperty(PG_DUMP_PREFIX_PARAM_NAME);
    if (Strings.isNullOrEmpty(cmd)) {
      cmd = "";
    }
    else if (!cmd.endsWith(" ")) {
      cmd += " ";
    }

    String urlWithJDBC = getConnectionURLForDB();
    assert urlWithJDBC.startsWith("jdbc:");
    // pg_dump accepts a libpq URI, so only the "jdbc:" scheme prefix is removed. The credentials
    // stay in the query string.
    String url = urlWithJDBC.substring("jdbc:".length());

    // Plain format (-F p) is required, because restoreDatabase parses the dump as SQL text.
    cmd += "pg_dump -F p --dbname=" + url;

    return cmd;
  }

  /**
   * {@inheritDoc}
   * <p/>
   * Restore current database from database backup of a database with {@code dbSpecificInfoForBackupRestore} as the
   * object owner in {@code backupName}. Basically, dbSpecificInfoForBackupRestore needs to be an encoding of the backup
   * database's user such that the backup can be re-targeted at the current database user.
   *
   * @param dbBackupInfo                   Names a backup previously generated by {@link #backupDatabase} to restore.
   * @param dbSpecificInfoForBackupRestore Database user of the database from which the backup was taken.
   */
  @Override
  public void restoreDatabase(DbBackupInfo dbBackupInfo, String dbSpecificInfoForBackupRestore) {
    String backupName = dbBackupInfo.name();
    // The restore always starts from a freshly created, empty database, so the dump replays
    // without conflicting objects.
    recreateDatabase();

    String fileName = getBackupFilenameClient(backupName);
    LoggerCategory.TEST.info("Restoring from file: " + fileName);
    StringBuilder buf = new StringBuilder();
    // Dump statements run as the database user, not the system user, so restored objects belong to
    // that user.
    try (PgConnection connection = getConnectionForUser()) {
      try (BufferedReader reader = new BufferedReader(FileUtil.getFileReader(fileName))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // Skip blank lines
          if (line.length() == 0) {
            // Blank lines and "--" lines are expected only between statements. A blank or comment
            // line inside a buffered statement is skipped and trips this assertion when assertions
            // are on.
            assert buf.length() == 0;
            continue;
          }
          // The only comments are those prepended by pg_dump; its psql meta-command lines (a
          // backslash first, such as restrict) are no SQL either.
          if (line.startsWith("--") || line.startsWith("\\")) {
            assert buf.length() == 0;
            continue;
          }
          if (buf.length() > 0) {
            buf.append(" ");
          }
          buf.append(line);
          if (!line.endsWith(";")) {
            continue;
          }
          // The trailing ';' is dropped here because the statement is sent as one JDBC call. A
          // buffered statement ends only on a line ending in ';', so a multi-line statement is
          // joined with single spaces first.
          String sql = buf.substring(0, buf.length() - 1);
          buf = new StringBuilder();
          try {
            // This takes the first word up to the first space. A statement with no space throws
            // StringIndexOutOfBoundsException, which the SQLException handler below does not
            // catch.
            String sqlCmd = sql.substring(0, sql.indexOf(' ')).toUpperCase();
            if (sqlCmd.equals("COPY")) {
              // Read from loop until the COPY ends, storing it in a separate buffer that the CopyAPI can consume.
              // Rows for spatial_ref_sys are read but not copied.
              boolean isSpatialRefSys = sql.contains("spatial_ref_sys");
              StringBuilder copyBuf = new StringBuilder();
              String copyLine;
              // COPY data follows its COPY header line and runs until a line holding only "\.".
              // That end marker is consumed and not passed to copyIn. If the file ends before the
              // marker, all remaining lines become copy data.
              while ((copyLine = reader.readLine()) != null && !copyLine.equals("\\.")) {
                copyBuf.append(copyLine).append("\n");
              }
              // The spatial_ref_sys rows are read even though they are skipped. Reading them keeps
              // the reader past the block, so those rows are never parsed as SQL.
              if (!isSpatialRefSys) {
                try (Reader copyBufReader = new StringReader(copyBuf.toString())) {
                  connection.getCopyAPI().copyIn(sql, copyBufReader);
                }
              }
            }
            else {
              // Replace the owner from the dump with the user of our current database.
              if (sqlCmd.equals("ALTER") && sql.endsWith(" OWNER TO " + dbSpecificInfoForBackupRestore)) {
                sql = sql.substring(0, sql.length() - dbSpecificInfoForBackupRestore.length()) + getDBInfo().getDBUser();
              }
              try (Statement statement = connection.createStatement()) {
                if (sql.startsWith("SELECT")) {
                  statement.execute(sql);
                }
                else {
                  // Servers survive a database drop and are cluster-wide, so a server from an
                  // earlier restore may still exist. The rewrite keeps a re-run from failing with
                  // "already exists".
                  if (sql.startsWith("CREATE SERVER ") && !sql.contains(" IF NOT EXISTS ")) {
                    sql = "CREATE SERVER IF NOT EXISTS " + sql.substring("CREATE SERVER ".length());
                  }
                  statement.executeUpdate(sql);
                }
              }
            }
          }
          catch (SQLException ex) {
            // COMMENT ON EXTENSION may fail for a user who does not own the extension. Only these
            // failures are logged and skipped; any other failed statement aborts the restore.
            if(sql.startsWith("COMMENT ON EXTENSION ")){
              LoggerCategory.TEST.info("COMMENT sql failed: " + sql);
            }
            else {
              throw new RuntimeException("SQL failed: " + sql, ex);
            }
          }
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    catch (SQLException e) {
      throw new RuntimeException("Unable to connect", e);
    }
  }

  @Override
  public String getDBSpecificInfoForBackupRestore() {
    return getDBInfo().getDBUser();
  }

  @Override
  public String getConnectionURL() {
    return getConnectionURL("postgres");
  }

  private String getConnectionURLForDB() {
    return getConnectionURL(getDBInfo().getDBName());
  }

  private String getConnectionURL(String dbName) {
    return "jdbc:postgresql://" + getDBInfo().getDBServer() + ":" + getDBInfo().getDBPort() + "/" + (dbName == null ? "" : dbName) +
        "?user=" + getSystemUsername() + "&password=" + getSystemPassword();
  }

  @Override
  protected String getConnectionUser() {
    return getSystemUsername();
  }

  @Override
  protected String getConnectionPassword() {
    return getSystemPassword();
  }

  private String getSystemUsername() {
    String username = getDBInfo().getSystemUsername();
    // When no system user is set, the default is "postgres".
    return username == null ? "postgres" : username;
  }

  private String getSystemPassword() {
    String password = getDBInfo().getSystemPassword();
    return password == null ? "gw" : password;
  }
}
