package com.elnovio.testharness.db;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DataspaceConfig;
import com.elnovio.pl.system.database.connection.DriverSupport;

import gw.pl.logging.LoggerCategory;
import gw.util.Pair;
import gw.util.concurrent.LocklessLazyVar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool to restore a known-good database to a currently running database server
 *
 */
class MicrosoftResetTool extends DBResetTool {

    // Amount of time to sleep between retries of the drop and create scripts.
    private static final long SLEEP_TIME_BETWEEN_RETRIES_MS = 1000 * 60;
    // Time to sleep between polling of AWS RDS restore status
    private static final long SLEEP_TIME_BETWEEN_POLLING_RDS_RESTORE_STATUS_MS = 20 * 1000;
    // Max number of retrying to poll restore status
    private static final int MAX_NUM_POLLING_RDS_RESTORE_STATUS = 50;
    //Number of times to try to drop and re-create the database.
    private static final int NUM_TRIES = 3;

    private static final String ZIP_FILE_EXTENSION = ".7z";
    private static final String DATA_FILE_EXTENSION = ".dat";
    private LocklessLazyVar<String> _defaultSQLServerDataDirectory;
    private LocklessLazyVar<String> _currentSQLServerCompatibilityLevel;

    static {
        DriverSupport.initDrivers(DBType.SQL_SERVER);
    }

    protected MicrosoftResetTool(String backupDirClient, String backupDirServer) {
        super(backupDirClient, backupDirServer);
        _defaultSQLServerDataDirectory = LocklessLazyVar.make(this::computeDefaultSQLServerDataDirectory);
        _currentSQLServerCompatibilityLevel = LocklessLazyVar.make(this::computeCurrentCompatibilityLevel);
    }

    @Override
    public void recreateDatabase() {
        List<String> createScript = new ArrayList<>();
        List<String> dropScripts = new ArrayList<>();
        String cmdUseMaster = "use master";
        dropScripts.add(cmdUseMaster);
        createScript.add(cmdUseMaster);
        String dbName = getDBInfo().getDBName();

        dropScripts.addAll(getCommandsToDropDatabase(dbName));

        // create the database

        String cmdCreateDatabase = "CREATE DATABASE " + getDBInfo().getDBName();
        // if the default data directory is known, specify where to put the database files.

        String defaultSQLServerDataDirectory = _defaultSQLServerDataDirectory.get();
        // When the data directory is unknown, CREATE DATABASE runs with no file clauses and the
        // server places the files in its own default location. In that case the dataspace
        // filegroups are not created either.
        if (defaultSQLServerDataDirectory != null) {
            cmdCreateDatabase = cmdCreateDatabase +
                    "\nON PRIMARY (name=" + dbName + "DB" + ",filename='" +
                    defaultSQLServerDataDirectory + dbName + ".mdf')";

            // Add any configured file groups that exist in the upgrader config yet may not exist in the backup.  This
            // assures that we have all data spaces configured in the database that are configured in the application.
            DataspaceConfig dataspaceConfig = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDataspaceConfig();
            // Each configured dataspace gets its own filegroup and .ndf file, named dbName+name,
            // so the names must be unique within the database.
            for (String name : dataspaceConfig.getAllConfiguredDataspaces()) {
                cmdCreateDatabase = cmdCreateDatabase +
                        ", \nFILEGROUP " + name + "(NAME = " + dbName + name + ", FILENAME = '" +
                        defaultSQLServerDataDirectory + dbName + name + ".ndf', SIZE=10MB, MAXSIZE=UNLIMITED, FILEGROWTH=10%)";
            }

            cmdCreateDatabase = cmdCreateDatabase + "\nLOG ON (name=" + dbName + "LOG" + ",filename='" +
                    defaultSQLServerDataDirectory + dbName + "log.ldf')";
        }


        // Detect and append a non default collation if necessary.

        String collation = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getCollation();
        if ((collation != null) && !collation.isEmpty()) {
            // COLLATE is appended after the LOG ON clause. CREATE DATABASE requires it to follow
            // the file specifications.
            cmdCreateDatabase = cmdCreateDatabase + " COLLATE " + collation;
            LoggerCategory.TEST.info("Non default collation found.  Set to " + collation);
        } else {
            LoggerCategory.TEST.info("Default collation used.");
        }

        createScript.add(cmdCreateDatabase);
        createScript.add("ALTER DATABASE " + dbName + " SET RECOVERY SIMPLE");
        createScript.add("ALTER DATABASE " + dbName + " SET QUERY_STORE = ON");

        // run any additional commands specified by the database
        createScript.addAll(getCmdsToRunOnNewDatabase(dbName));

        // Enable temporal tables manipulation for a Database on AWS RDS Platform
        if (isAwsRdsDatabase()) {
            createScript.add("exec msdb.dbo.rds_cdc_enable_db '" + dbName + "'");
        }

        // Both flags are reset on every try, so the check after the loop reflects only the last
        // attempt.
        boolean successfulDrop = false;
        boolean successfulCreate = false;

        //Try the drop and create up to NUM_TRIES times, waiting between attempts.
        for (int tries = 0; tries < NUM_TRIES; tries++) {
            successfulDrop = executeSQLStatements(dropScripts);
            // This is reset here so that a failed drop is not paired with a successful create left
            // over from an earlier try.
            successfulCreate = false;
            if (successfulDrop) {
                successfulCreate = executeSQLStatements(createScript);
            }

            if (successfulDrop && successfulCreate) {
                break;
            }

            LoggerCategory.TEST.warn("Waiting {} seconds and retrying create database {}", SLEEP_TIME_BETWEEN_RETRIES_MS / 1000, dbName);
            // Other sessions using the model database can stop CREATE DATABASE, so they are logged
            // to help find the cause of a failure.
            String sqlForActiveModelSessions = "SELECT 'Active connection to model.  spid: ' + CAST(spid as nvarchar(20)) + ', hostname:' + RTRIM(hostname) + ', program_name: ' + RTRIM(program_name) + ', loginname:' + RTRIM(loginame) FROM master..sysprocesses WHERE db_name(dbid) = 'model'";
            LoggerCategory.TEST.warn(executeSQLSelectOfString(sqlForActiveModelSessions));
            // wait before retrying
            long start = System.currentTimeMillis();
            // The loop sleeps only for the time still remaining, so the full minute passes even if
            // sleep returns early. An interrupt restores the interrupt flag and aborts the whole
            // recreate.
            while (System.currentTimeMillis() - start < SLEEP_TIME_BETWEEN_RETRIES_MS) {
                try {
                    Thread.sleep(SLEEP_TIME_BETWEEN_RETRIES_MS - (System.currentTimeMillis() - start));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
        }

        // This is reached only when all NUM_TRIES attempts fail, which is after about three
        // minutes of waiting in total.
        if (!successfulDrop || !successfulCreate) {
            throw new RuntimeException("Unable to recreate the database after " + NUM_TRIES + " tries.");
        }
    }

    private List<String> getCommandsToDropDatabase(String dbName) {
        List<String> cmds = new ArrayList<>();
        // drop the database, if it exists.
        cmds.add("IF (db_id('" + dbName + "') IS NOT NULL ) BEGIN ALTER DATABASE " + dbName + " SET ONLINE WITH ROLLBACK IMMEDIATE END");
        // SINGLE_USER disconnects every other session, so the DROP cannot fail because the
        // database is still in use. The db_id guard stops the ALTER from failing when the database
        // is absent.
        cmds.add("IF (db_id('" + dbName + "') IS NOT NULL ) BEGIN ALTER DATABASE " + dbName + " SET SINGLE_USER WITH ROLLBACK IMMEDIATE END");
        cmds.add("DROP DATABASE IF EXISTS " + dbName);
        return cmds;
    }

    /**
     * Backup the database, returning a path according to the given name
     * on the sqlserver server.
     *
     * @param backupName backup Name
     * @return String path on the sqlserver server.
     */
    @Override
    public String backupDatabase(String backupName) {
        boolean backupSucceeded = false;
        String backupFilename = null;

        if (isAwsRdsDatabase()) {
            backupSucceeded = executeRDSBackup(backupName);
            // On RDS the name is used as the S3 key under test/, not as a path on the server.
            backupFilename = backupName;
        } else {
            backupFilename = getBackupFilenameServer(backupName);
            LoggerCategory.TEST.info("Backing up to file: " + backupFilename);

            // Ensure that we're not already using the same backup name
            executeSQLStatements(getDropDeviceCmds(backupName));

            List<String> backupScript = new ArrayList<>();

            // Perform the backup
            backupScript.add("use master");
            backupScript.add("exec sp_addumpdevice 'disk', '" + backupName + "', '" + backupFilename + "'");
            // "with init, format" overwrites any earlier backup sets and media header in the file.
            backupScript.add("backup database " + getDBInfo().getDBName() + " to " + backupName + " with init, compression, format");
            backupSucceeded = executeSQLStatements(backupScript);
        }

        if (!backupSucceeded) {
            throw new RuntimeException("Unable to backup database");
        }

        return backupFilename;
    }

    /**
     * Restore the database to the state of the referenced backup data.
     *
     * @param dbBackupInfo              object containing the name and location of the backup.
     * @param dbSpecificInfoForBackupRestore not used by this tool
     */
    @Override
    public void restoreDatabase(DbBackupInfo dbBackupInfo, String dbSpecificInfoForBackupRestore) {
        List<String> restoreScript = new ArrayList<>();

        // The RDS path adds nothing to restoreScript, so only the new-database commands run after
        // the S3 restore. The restore itself drops and recreates the database.
        if (isAwsRdsDatabase()) {
            executeRDSRestore(dbBackupInfo.location());
        } else {
            String backupFileName = dbBackupInfo.name();
            String backupFilePath = getBackupFilenameServer(backupFileName);
            LoggerCategory.TEST.info("Restoring from file: " + backupFilePath);

            // Ensure that the backup device is freed
            executeSQLStatements(getDropDeviceCmds(backupFileName));

            restoreScript.add("use master");
            restoreScript.add("exec sp_addumpdevice 'disk', '" + backupFileName + "', '" + backupFilePath + "'");
            String dbName = getDBInfo().getDBName();
            String restoreCmd = "restore database " + dbName + " from " + backupFileName + " with replace";
            // Specify where to put the database files if the default data directory is known.
            String defaultSQLServerDataDirectory = _defaultSQLServerDataDirectory.get();
            if (defaultSQLServerDataDirectory != null) {
                //Note we need to move the logical files, which are what we need to move, not the physical files.
                Pair<String, String> logicalDataAndLogicalLog = retrieveDataAndLogLogicalNamesFromBackup(backupFilePath);
                restoreCmd = restoreCmd + ", move '" + logicalDataAndLogicalLog.getFirst() + "' to '" +
                        defaultSQLServerDataDirectory + dbName + ".mdf', move '" + logicalDataAndLogicalLog.getSecond() + "' to '" +
                        defaultSQLServerDataDirectory + dbName + "_log.ldf'";
            }
            restoreScript.add(restoreCmd);
        }

        // run any necessary commands on the restored database
        restoreScript.addAll(getCmdsToRunOnNewDatabase(getDBInfo().getDBName()));

        boolean restoreSucceeded = executeSQLStatements(restoreScript);

        if (! restoreSucceeded) {
            throw new RuntimeException("Unable to restore the database. If you are running remotely, you need to set " +
                    "-Dgw.dirpath.db for new upgrade tests, or -Ddatabase.backup.root for old upgrade tests.");
        }
    }

    /**
     * @return the database name
     */
    @Override
    public String getDBSpecificInfoForBackupRestore() {
        return getDBInfo().getDBName();
    }

    /**
     * @return true if we're backing up and restoring databases by interacting with AWS RDS Service 
     */
    public boolean isAwsRdsDatabase() {
        return DBType.getCurrentType().isAwsRdsDatabase();
    }

    /**
     * Attach the database using the given filespec as the disk file consisting of data and logs.
     *
     * @param dbDataFile a local filename that references a database file to be attached.
     */
    @Override
    protected void attachDatabase(String dbDataFile) {
       String dbName = getDBInfo().getDBName();
       LoggerCategory.TEST.info("Attaching database " + dbName + " from file: " + getAttachDataFilename(dbDataFile));

        // Set up the database to be use in regression
        List<String> attachScript = new ArrayList<>();
        attachScript.add("use master");
        // The data directory is not null-checked here, so an unknown directory would put "null"
        // into the path.
        attachScript.add("CREATE DATABASE " + dbName + " ON " +
                "(FILENAME = '" + _defaultSQLServerDataDirectory.get() + getAttachDataFilename(dbDataFile) + "') FOR ATTACH");

        // run any necessary commands on the restored database
        attachScript.addAll(getCmdsToRunOnNewDatabase(dbName));

        boolean attachSucceeded = executeSQLStatements(attachScript);

        if (! attachSucceeded) {
            throw new RuntimeException("Unable to attach the database " + dbName);
        }
    }

    /**
     * Detach the database for usage on multiple servers (or saving).
     * @param skipchecks skip cleanup checks (transaction log, etc)
     */
    @Override
    protected void detachDatabase(boolean skipchecks) {
        String dbName = getDBInfo().getDBName();
        LoggerCategory.TEST.info("Detaching database " + dbName);

        // Detach the database
        List<String> detachScript = new ArrayList<>();
        detachScript.add("use master");
        // The procedure's parameter is the opposite of the flag passed in: skipchecks=true sends
        // 'false', which means the update-statistics step still runs.
        detachScript.add("sp_detach_db @dbname='" + dbName + "', @skipchecks='" + !skipchecks + "'");

        boolean detachSucceeded = executeSQLStatements(detachScript);

        if (! detachSucceeded) {
            throw new RuntimeException("Unable to detach the database " + dbName);
        }
    }

    private List<String> getCmdsToRunOnNewDatabase(String dbName) {
        List<String> cmds = new ArrayList<>();
        // turn on read committed snapshot if it is off
        cmds.add("if (SELECT is_read_committed_snapshot_on FROM master.sys.databases WHERE name='" + dbName + "') = 0 ALTER DATABASE " + dbName + " SET READ_COMMITTED_SNAPSHOT ON WITH ROLLBACK IMMEDIATE");

        // make the database use the compatibility level of the sql server you are using
        cmds.add("if (SELECT compatibility_level FROM sys.databases where database_id = (db_id('" + dbName + "'))) <> " + _currentSQLServerCompatibilityLevel.get() + " ALTER DATABASE " + dbName + " SET COMPATIBILITY_LEVEL = " + _currentSQLServerCompatibilityLevel.get());

        // The rdsadmin database is present only on AWS RDS, where sp_configure is not permitted,
        // so both statements run only on other servers.
        cmds.add("if (db_ID('rdsadmin') IS NULL) EXEC sp_configure 'show advanced options', 1; if (db_ID('rdsadmin') IS NULL) RECONFIGURE;");

        return cmds;
    }

    private List<String> getDropDeviceCmds(String backupName) {
        List<String> dropCmds = new ArrayList<>();

        dropCmds.add("use master");
        dropCmds.add("IF EXISTS (SELECT NULL FROM sys.backup_devices WHERE Name = N'" +
                backupName + "' AND Type = 2) exec sp_dropdevice '" + backupName + "'");
        return dropCmds;
    }

    private String getRDSBackupCmds(String backupFileName) {
        // The backup .dat file is stored in the S3 bucket is-db-upgrade-backup.
        String backupLocation = "test/" + backupFileName;
        String backupCmd = "exec msdb.dbo.rds_backup_database \n@source_db_name='" + getDBInfo().getDBName() +
                "', \n@s3_arn_to_backup_to='arn:aws:s3:::is-db-upgrade-backup/" + backupLocation + "', @overwrite_S3_backup_file=1;";

        return backupCmd;
    }

    private boolean executeRDSBackup(String backupName) {
        String rdsBackupCmds = getRDSBackupCmds(backupName);

        try (Connection connection = getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(rdsBackupCmds);
        } catch (SQLException e) {
            LoggerCategory.TEST.error(e.getMessage(), e);
            return false;
        }

        return true;
    }

    private String getRDSRestoreCmds(String backupFileS3Key) {
        // Remove leading '/' and replace .7z with .dat in the file name
        backupFileS3Key = backupFileS3Key.substring(1).replaceAll(ZIP_FILE_EXTENSION, DATA_FILE_EXTENSION);
        String rdsRestoreCmd = "exec msdb.dbo.rds_restore_database @restore_db_name='" + getDBInfo().getDBName() + "'," +
                "@s3_arn_to_restore_from='arn:aws:s3:::is-db-upgrade-backup" + backupFileS3Key + "'";

        return rdsRestoreCmd;
    }

    private void executeRDSRestore(String backupFileS3Key) {
        List<String> dropScripts = new ArrayList<>();
        String cmdUseMaster = "use master";
        dropScripts.add(cmdUseMaster);
        String dbName = getDBInfo().getDBName();

        dropScripts.addAll(getCommandsToDropDatabase(dbName));
        // drop database if exists for restoring
        boolean dropDatabaseSucceeded = false;

        //Try the drop up to NUM_TRIES times, waiting between attempts.
        for (int tries = 0; tries < NUM_TRIES; tries++) {
            dropDatabaseSucceeded = executeSQLStatements(dropScripts);

            if (dropDatabaseSucceeded) {
                break;
            }

            LoggerCategory.TEST.warn("Waiting {} seconds and retrying drop database {}", SLEEP_TIME_BETWEEN_RETRIES_MS / 1000, dbName);
            String sqlForActiveModelSessions = "SELECT 'Active connection to model.  spid: ' + CAST(spid as nvarchar(20)) + ', hostname:' + RTRIM(hostname) + ', program_name: ' + RTRIM(program_name) + ', loginname:' + RTRIM(loginame) FROM master..sysprocesses WHERE db_name(dbid) = 'model'";
            LoggerCategory.TEST.warn(executeSQLSelectOfString(sqlForActiveModelSessions));
            // wait before retrying
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < SLEEP_TIME_BETWEEN_RETRIES_MS) {
                try {
                    Thread.sleep(SLEEP_TIME_BETWEEN_RETRIES_MS - (System.currentTimeMillis() - start));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
        }

        if (!dropDatabaseSucceeded) {
            throw new RuntimeException("Unable to recreate the database after " + NUM_TRIES + " tries.");
        }

        String rdsRestoreCmds = getRDSRestoreCmds(backupFileS3Key);
        LoggerCategory.TEST.info("Excecuting RDS restore SQL: " + rdsRestoreCmds);
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            // The RDS procedure only queues the restore task and returns at once, so completion is
            // found by polling the task status below.
            ResultSet resultSet = statement.executeQuery(rdsRestoreCmds);
            resultSet.next();
            // Poll the restore status, sleeping between polls until it succeeds
            int retry = 0;
            // The status is checked before each sleep, so a restore that finishes at once costs no
            // wait. There are at most 50 polls 20 seconds apart, which is about 16.7 minutes
            // before giving up.
            while (!isRestoreSuccessful() && retry < MAX_NUM_POLLING_RDS_RESTORE_STATUS) {
                retry++;
                Thread.sleep(SLEEP_TIME_BETWEEN_POLLING_RDS_RESTORE_STATUS_MS);
            }

            // retry only reaches the maximum when the last check still saw no SUCCESS, so hitting
            // the limit counts as a timeout.
            if (retry >= MAX_NUM_POLLING_RDS_RESTORE_STATUS) {
                throw new RuntimeException("Failed to execute AWS RDS database restoration from S3. Please check logs for details.");
            }
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(interrupted);
        } catch (SQLException ex) {
            LoggerCategory.TEST.error(ex.getMessage(), ex);
            throw new RuntimeException("Failed to execute AWS RDS database check SQL. Please check logs for details.");
        }

        List<String> dbCmds = new ArrayList<>();
        dbCmds.add("ALTER DATABASE " + dbName + " SET RECOVERY SIMPLE");
        dbCmds.add("ALTER DATABASE " + dbName + " SET QUERY_STORE = ON");
        // CDC is enabled again because the restored database does not keep the setting applied
        // when it was created.
        dbCmds.add("exec msdb.dbo.rds_cdc_enable_db '" + dbName + "'");
        if (!executeSQLStatements(dbCmds)) {
            throw new RuntimeException("Failed to configure DB. Please check logs for details.");
        }
    }

    private boolean isRestoreSuccessful() {
        boolean isSucceeded = false;

        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            String getRestoreStatusCmd = "exec msdb.dbo.rds_task_status @db_name='" + getDBInfo().getDBName() + "'";
            LoggerCategory.TEST.info("Excecuting getting RDS restore status SQL: " + getRestoreStatusCmd);
            ResultSet resultSet = statement.executeQuery(getRestoreStatusCmd);
            // An empty result counts as not finished yet, and the caller keeps polling.
            if (resultSet.next()) {
                // Restore status: ERROR
                if (resultSet.getString("lifecycle").equalsIgnoreCase("ERROR")) {
                    LoggerCategory.TEST.error("Database Restore from S3 status is 'ERROR'.");
                    throw new RuntimeException("Failed to execute RDS restore. Please check logs for details.");
                }

                isSucceeded = resultSet.getString("lifecycle").equalsIgnoreCase("SUCCESS");
            }
        } catch (SQLException e) {
            LoggerCategory.TEST.error(e.getMessage(), e);
            return false;
        }

        return isSucceeded;
    }

    private String getAttachDataFilename(String backupName) {
        return backupName + ".mdf";
    }

    /**
     * Used for obtaining a connection to the sqlserver database.
     *
     * @return the connection URL of the sqlserver database
     */
    @Override
    public String getConnectionURL() {
        return getDBInfo().getDBUrlPrefix() +
                getDBInfo().getDBServer() + ":" + getDBInfo().getDBPort();
    }

    /**
     * @return the login user to the sqlserver database
     */
    @Override
    protected String getConnectionUser() {
        return getDBInfo().getDBUser();
    }

    /**
     * @return the password for the login user to the sqlserver database
     */
    @Override
    protected String getConnectionPassword() {
        return getDBInfo().getDBPassword();
    }

    private String computeDefaultSQLServerDataDirectory() {
        // SERVERPROPERTY returns NULL when the property is unknown, and in that case the fallback
        // below is tried.
        String defaultSQLServerDataDirectory = executeSQLSelectOfString("select convert(varchar(100), SERVERPROPERTY('InstanceDefaultDataPath'))");
        if (defaultSQLServerDataDirectory == null) {
            // try an alternate query based on the location of master.mdf
            defaultSQLServerDataDirectory = executeSQLSelectOfString("SELECT SUBSTRING(physical_name, 1, CHARINDEX(N'master.mdf', LOWER(physical_name)) - 1) FROM master.sys.master_files WHERE database_id = 1 AND file_id = 1");
        }

        if (defaultSQLServerDataDirectory == null) {
            LoggerCategory.TEST.error("Could not compute default data directory");
        } else {
            // the default config on SQL might not have the trailing slash.  See if it needs it.
            if ((!defaultSQLServerDataDirectory.startsWith("/")) && (!defaultSQLServerDataDirectory.endsWith("\\"))) {
                // we're windows
                defaultSQLServerDataDirectory += "\\";
            } else if (defaultSQLServerDataDirectory.startsWith("/") && (!defaultSQLServerDataDirectory.endsWith("/"))) {
                // we're unix
                defaultSQLServerDataDirectory += "/";
            }
        }
        return defaultSQLServerDataDirectory;
    }

    private Pair<String, String> retrieveDataAndLogLogicalNamesFromBackup(String backupFileName) {

        // The procedure name includes the database name so that runs against different databases
        // on the same server do not overwrite each other's helper procedure.
        String spName = "dbo.readBackup" + getDBInfo().getDBName();
        List<String> sqlStatements = new ArrayList<>();
        sqlStatements.add("USE master");
        sqlStatements.add("SET ANSI_NULLS ON");
        sqlStatements.add("SET QUOTED_IDENTIFIER ON");
        sqlStatements.add("DROP PROCEDURE IF EXISTS " + spName + " ");
        sqlStatements.add("CREATE PROCEDURE " + spName + "   " +
                "@logical_data nvarchar(200) OUTPUT,   " +
                "@logical_log nvarchar(200) OUTPUT   " +
                "AS" +
                " DECLARE @FileList TABLE (" +
                "       LogicalName nvarchar(128) NOT NULL," +
                "       PhysicalName nvarchar(260) NOT NULL," +
                "       Type char(1) NOT NULL," +
                "       FileGroupName nvarchar(128) NULL," +
                "       Size numeric(20, 0) NOT NULL," +
                "       MaxSize numeric(20, 0) NOT NULL," +
                "       FileID bigint NULL," +
                "       CreateLSN numeric(25,0) NULL," +
                "       DropLSN numeric(25,0) NULL," +
                "       UniqueID uniqueidentifier NULL," +
                "       ReadOnlyLSN numeric(25,0) NULL ," +
                "       ReadWriteLSN numeric(25,0) NULL," +
                "       BackupSizeInBytes bigint NULL," +
                "       SourceBlockSize int NULL," +
                "       FileGroupID int NULL," +
                "       LogGroupGUID uniqueidentifier NULL," +
                "       DifferentialBaseLSN numeric(25,0)NULL," +
                "       DifferentialBaseGUID uniqueidentifier NULL," +
                "       IsReadOnly bit NULL," +
                "       IsPresent bit NULL," +
                "       TDEThumbprint varbinary(32) NULL," +
                "       SnapshotURL nvarchar(360) NULL)" +
                "declare @RestoreStatement nvarchar(max) SET @RestoreStatement = N'RESTORE FILELISTONLY FROM DISK=N''" + backupFileName + "'''" +
                " BEGIN SET NOCOUNT ON; "+
                "INSERT INTO @FileList EXEC(@RestoreStatement); " +
                "set @logical_data = (select LogicalName from @FileList where Type = 'D' and FileID = 1); " +
                "set @logical_log = (select LogicalName from @FileList where Type = 'L' and FileID = 2); " +
                "END ");

        // The result is not checked; if creating the procedure failed, the call below throws an
        // SQLException, which is wrapped in a RuntimeException.
        executeSQLStatements(sqlStatements);

        try (Connection conn = getConnection();
             CallableStatement statement = conn.prepareCall("{call " + spName + "(?, ?)}")) {
            statement.registerOutParameter("logical_data", JDBCType.NCHAR);
            statement.registerOutParameter("logical_log", JDBCType.NCHAR);

            statement.execute();

            return new Pair<>(statement.getNString("logical_data"), statement.getNString("logical_log"));

        } catch (SQLException sqle) {
            throw new RuntimeException(sqle);
        }

    }

    private String computeCurrentCompatibilityLevel() {
        // get the current compatibility level from the master database, which is available
        // even if the database being tested does not exist at test start.

        String currentSQLServerCompatibilityLevel = executeSQLSelectOfString("SELECT convert(varchar, compatibility_level) FROM sys.databases where database_id = 1");
        if (currentSQLServerCompatibilityLevel == null) {
            LoggerCategory.TEST.error("Could not compute current compatibility level");
        }

        return currentSQLServerCompatibilityLevel;
    }
}
