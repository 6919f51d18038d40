/*
 * Runs the old-style database upgrade test steps for tests annotated with OldUpgrade. The
 * annotation names a context class that supplies the backup name and location and the SQL to run
 * after the restore. The recreate and restore steps the base class calls use these backup
 * settings. When the server reaches SHUTDOWN, the post-restore SQL runs over a direct JDBC
 * connection built from the dbcp pool settings. The context is created from the annotation once
 * and reused by every later step.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.connection.IConnectionConfig;
import com.elnovio.pl.system.database.upgrade.UpgradeTestContext;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.manager.DBAuthSubstitutor;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.db.DBResetTool;

import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;
import gw.testharness.OldUpgrade;
import gw.testharness.TestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the introduce sql hacks step of the upgrade test.
 * Restores the DB from a backup & executes a series of SQL statements.
 * Only used by old tests that use user defined UpgradeTestContext
 */

public class OldUpgradeTagHandler extends UpgradeTagHandlerBase {
  private UpgradeTestContext _upgradeTestContext = null;

  public OldUpgradeTagHandler() {
  }

  @Override
  public void afterEnterRunlevel(Runlevel runlevel) {
    super.afterEnterRunlevel(runlevel);
    // Runs after the base class has handled the runlevel, so the SQL is applied after whatever the
    // base does at SHUTDOWN.
    if (Runlevel.SHUTDOWN.equals(runlevel))           {
      executePostRestoreSQL();
    }
  }

  @Override
  public void beforeMethod(TestBase test) throws Exception {
    //Intentionally no-op. This is to prevent base class behavior
  }

  /**
   * Used to support old annotation OldUpgrade
   */
  private void executePostRestoreSQL() {
    String sql = "";
    UpgradeTestContext upgradeTestContext = getUpgradeContext();
    Connection conn = null;
    Statement statement = null;
    try {
      conn = getConnection();
      // With auto-commit off, the statements are committed together at the end. If one fails, no
      // commit is issued and the exception is rethrown wrapped.
      conn.setAutoCommit(false);
      statement = conn.createStatement();
      List<String> sqlHacks = new ArrayList<String>();
      sqlHacks.addAll(upgradeTestContext.getPostRestoreSQL(_test));
      if (sqlHacks.size() > 0) {
        PLLoggerCategory.TEST.info("Executing upgrade test PostRestoreSQL.");
      }
      for (String sqlHack : sqlHacks) {
        // Stored before execution so that the error log names the statement that failed.
        sql = sqlHack;
        statement.executeUpdate(sqlHack);
      }
      conn.commit();
    } catch (SQLException e) {
      PLLoggerCategory.TEST.error("Last Executed SQL Statemeent: " + sql);
      throw new RuntimeException(e);
    } finally {
      // Close failures are ignored so they cannot replace the outcome of the SQL itself.
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException e) {
        }
      }
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
        }
      }
    }
  }

  private Connection getConnection() throws SQLException {
    IConnectionConfig cxnConfig = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
    DBInfo dbInfo = DBInfo.getDBInfo();
    // Only dbcp pool configurations are supported. The JDBC URL first gets the password from the
    // password file and then credentials from the plugin, both substituted into the URL text.
    if (cxnConfig.isDBCPConnectionPool()) {
      DbcpConnectionPoolXMLNode dbcpConnectionPoolXMLNode = cxnConfig.getDbcpConnectionPool();
      assert dbcpConnectionPoolXMLNode != null;
      String jdbcUrl = dbcpConnectionPoolXMLNode.getJdbcUrl();
      jdbcUrl = DBAuthSubstitutor.subPasswordFromFile(dbcpConnectionPoolXMLNode.getPasswordFile(), jdbcUrl);
      jdbcUrl = DBAuthSubstitutor.subCredentialsFromPlugin(cxnConfig.getName(), jdbcUrl);

      // DB2 connects with the URL alone plus a trailing ";". Other databases pass the user and
      // password from DBInfo as separate arguments.
      if (cxnConfig.getDbType().isDB2()) {
        return DriverManager.getConnection(jdbcUrl + ";");
      }
      else {
        return DriverManager.getConnection(jdbcUrl, dbInfo.getDBUser(), dbInfo.getDBPassword());
      }
    }
    else {
      throw new DBException("Only a 'dbcp' connection pool is supported for this test type.");
    }
  }

  @Override
  protected void recreateDatabase() {
    String backupName = getUpgradeContext().getBackupName();
    DBResetTool resetTool = DBResetTool.getDBResetTool(
        BackupRestoreForUpgradeTestUtil.getDirAsSeenLocally(_test, backupName),
        BackupRestoreForUpgradeTestUtil.getDirAsSeenByDB(_test, backupName));
    // The super-user identifier is re-initialized after each database recreation, both here and in
    // restoreBackup.
    resetTool.recreateDatabase();
    SuperUserIdentifierImpl.init();
  }

  @Override
  protected void restoreBackup() {
    String backupLocation = getUpgradeContext().getBackupLocation();
    // The backup location serves as both the local path and the path seen by the database, unlike
    // recreateDatabase, which derives two paths from the backup name.
    DBResetTool resetTool = DBResetTool.getDBResetTool(backupLocation, backupLocation);
    resetTool.recreateDatabase();
    SuperUserIdentifierImpl.init();
    String backupName = getUpgradeContext().getBackupName();
    LoggerCategory.TEST.info("Restoring db from backup. Name = " + backupName);
    resetTool.restoreDatabase(new DBResetTool.DbBackupInfo(backupName, backupLocation), true);
  }

    /**
     * Returns the UpgradeTestContext that can be defined by the user
     * @return the {@link UpgradeTestContext}
     */
  private UpgradeTestContext getUpgradeContext() {
    if (_upgradeTestContext == null) {
      OldUpgrade upgrade = getUpgradeAnnotation();
      try {
        // Instantiates the annotation's context class with its no-arg constructor, and reflection
        // failures are rethrown unchecked.
        _upgradeTestContext = upgrade.context().newInstance();
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    return _upgradeTestContext;
  }


    private OldUpgrade getUpgradeAnnotation() {
        return TestingFrameworkUtil.getAnnotation(_test, OldUpgrade.class);
    }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }

}
