/*
 * Builds psql command lines for loading bulk-copy files into PostgreSQL and for running setup SQL,
 * and writes a small executable shell script for the max-keys SQL. Connection settings come either
 * from a DB info object or from a slash-separated string, and they are fixed at construction.
 * Every command is assembled by getPsqlCommand, which puts the password and message-level options
 * in front of the psql call. Load and index-maintenance commands connect as the system user, while
 * max-keys and generic SQL batch commands use the regular database user.
 */
package com.elnovio.pl.performance.bcp;

import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.database.connection.PostgreSQLDBInfo;

import gw.pl.util.FileUtil;
import gw.pl.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

public class PostgreSQLDBCommandBuilder implements DBCommandBuilder {
  private final String _dbName;
  private final String _dbServer;
  private final String _dbPort;
  private final String _dbUser;
  private final String _dbPassword;
  private final String _systemUsername;
  private final String _systemPassword;
  private final String _pathToCommand;

  /**
   * An empty system user name or password falls back to "postgres" and a built-in default
   * password. The command is always plain "psql", so it must be on the PATH of the shell that runs
   * it.
   */
  public PostgreSQLDBCommandBuilder(PostgreSQLDBInfo dbInfo) {
    _dbName = dbInfo.getDBName();
    _dbServer = dbInfo.getDBServer();
    _dbPort = dbInfo.getDBPort();
    _dbUser = dbInfo.getDBUser();
    _dbPassword = dbInfo.getDBPassword();
    String systemUsername = dbInfo.getSystemUsername();
    _systemUsername = StringUtil.isEmpty(systemUsername) ? "postgres" : systemUsername;
    String systemPassword = dbInfo.getSystemPassword();
    _systemPassword = StringUtil.isEmpty(systemPassword) ? "gw" : systemPassword;

    _pathToCommand = "psql";
  }

  public PostgreSQLDBCommandBuilder(String connectionInfo, String pathToCommand) {
    // The -1 limit keeps trailing empty fields, so "db//5432/u/p//" still yields seven entries and
    // splits[5] and splits[6] are empty strings. Without it those entries would be dropped and
    // indexing them would throw. Any input with fewer than seven fields throws
    // ArrayIndexOutOfBoundsException.
    String[] splits = connectionInfo.split("/", -1); //dbName/dbServer/dbPort/dbUser/dbPassword/systemUserName/systemPassword
    _dbName = splits[0];
    // Only the server and the two system credentials have defaults; an empty port, user or
    // password is passed through as an empty argument.
    _dbServer = StringUtil.isEmpty(splits[1]) ? "localhost" : splits[1];
    _dbPort = splits[2];
    _dbUser = splits[3];
    _dbPassword = splits[4];
    _systemUsername = StringUtil.isEmpty(splits[5]) ? "postgres" : splits[5];
    _systemPassword = StringUtil.isEmpty(splits[6]) ? "gw" : splits[6];

    _pathToCommand = pathToCommand;
  }

  @Override
  public String getFileLoadCommands(BCPFileInfo bcpFileInfo, BCPDataDesc bcpDataDesc, TPath fileToLoadPath,
                                    FileSystem fs) {
    // The lowercased name is used both for the column lookup and in the command text.
    String tableName = bcpFileInfo.getTableName().toLowerCase(); // PostgreSQL table names are lower case

    StringBuilder copyFromCommand = new StringBuilder();
    // For table "ACCOUNT" with written columns ID and Name, this builds "\copy account(ID, Name)
    // FROM '<path>' WITH NULL ''". An explicit column list makes the load follow the order the
    // data was written in, not the table's physical order.
    copyFromCommand.append("\\copy ").append(tableName).append("(");
    boolean first = true;
    for (String columnName : bcpDataDesc.getColumnNamesInWrittenOrder(tableName)) {
      if (first) {
        first = false;
      } else {
        copyFromCommand.append(", ");
      }
      copyFromCommand.append(columnName);
    }
    copyFromCommand.append(") FROM '").append(fileToLoadPath.toPathString()).append("' WITH NULL ''");
    // -L writes a psql session log to the file's load log. The load runs as the system user.
    return getPsqlCommand("-L " + bcpFileInfo.getLoadLogFile() + " -c \"" + copyFromCommand + "\"", getSystemUsername(), getSystemPassword());
  }

  @Override
  public String createMaxKeysBatch(TPath pathToMaxKeysSql, TFileFactory ff) {
    TPath parentDir = pathToMaxKeysSql.parent();
    System.out.println("Create maxkeys batch file in dir: " + parentDir.toPathString());
    System.out.flush();

    TPath pathToMaxKeysBatch = parentDir.join("maxkeys.sh");
    File batchFile = ff.file(pathToMaxKeysBatch).toJavaFile();

    StringBuilder maxKeysBuilder = new StringBuilder();
    // bash -l runs as a login shell so the local profile is loaded

    maxKeysBuilder.append("#!/bin/bash -l\n");
    // The script is placed next to the SQL file as maxkeys.sh and runs that SQL as the regular
    // database user. A write or chmod failure is rethrown as UncheckedIOException.
    maxKeysBuilder.append(getPsqlCommand("-f " + pathToMaxKeysSql.toPathString(), getDbUser(), getDbPassword()));

    try {
      FileUtil.write(batchFile, maxKeysBuilder.toString());
    } catch (IOException e) {
      throw new UncheckedIOException("Couldn't write batch file in createMaxKeysBatch due to IOException", e);
    }

    try {
      makeBatchExecutable(pathToMaxKeysBatch);
    } catch (IOException e) {
      throw new UncheckedIOException("Couldn't make pre-load batch executable createMaxKeysBatch due to IOException", e);
    }

    return pathToMaxKeysBatch.toPathString();
  }

  private void makeBatchExecutable(TPath pathForBatch) throws IOException {
    // Gives the owner full rights and removes all rights from group and others.
    String chmod = "chmod u=rwx,go= " + pathForBatch.toPathString();
    CmdLineUtil.execCmdLine(chmod);
  }

  @Override
  public String createUnusableSpatialIndexBatch(TPath pathToSql, TFileFactory ff) {
    // PostgreSQL does not have support for creating unusable indexes, so return an empty batch script
    return "";
  }

  @Override
  public String createRebuildSpatialIndexBatch(TPath pathToSql, TFileFactory ff) {
    // PostgreSQL does not have support for rebuilding unusable indexes, so return an empty batch script
    return "";
  }

  @Override
  public void doWorkBeforeLoadDuringTesting(TPath bcpScriptsDir) {
    System.out.println("Doing work before load on PostgreSQL...");
    callPsql("-f " + bcpScriptsDir.join("bcp_cr_indexes.sql").toPathString(), getSystemUsername(), getSystemPassword());
    callPsql("-f " + bcpScriptsDir.join("bcp_dr_indexes.sql").toPathString(), getSystemUsername(), getSystemPassword());
    callPsql("-f /tmp/bcp_drop_indexes.sql", getSystemUsername(), getSystemPassword()); // drop all indexes
    System.out.println("... done work before load on PostgreSQL");
  }

  @Override
  public void doWorkAfterLoadDuringTesting(TPath bcpScriptsDir) {
    System.out.println("Doing work after load on PostgreSQL...");
    // Recreates the constraints and indexes removed before the load, using the file generated in
    // the before-load step.
    callPsql("-f /tmp/bcp_create_indexes.sql", getSystemUsername(), getSystemPassword());
    System.out.println("... done work after load on PostgreSQL");
  }

  @Override
  public String getSQLBatchCommand(String sqlFile) {
    return getPsqlCommand("-f " + sqlFile, getDbUser(), getDbPassword());
  }

  /**
   * For example, with database "db" on localhost:5432 and a -f argument, this yields
   * "PGPASSWORD=<pw> PGOPTIONS='-c client_min_messages=WARNING' psql -d db -h localhost -p 5432 -U
   * <user> -q -f x.sql". The PGOPTIONS setting and -q keep notices and banners out of the output.
   */
  private String getPsqlCommand(String command, String username, String password) {
    return "PGPASSWORD=" + password + " PGOPTIONS='-c client_min_messages=WARNING' " + _pathToCommand + " -d " + getDBName() + " -h " + getDBServer() +
            " -p " + getDbPort() + " -U " + username + " -q " + command;
  }

  @Override
  public CommandLineExecutor getExecutor(String command, String workingDir) {
    // On Linux the command runs through bash, which understands the leading VAR=value environment
    // assignments; elsewhere it runs through cmd.
    return PlatformUtil.isLinux() ? new BashCommandExecutor(command, workingDir) : new CmdCommandExecutor(command, workingDir);
  }

  private void callPsql(String command, String username, String password) {
    // Runs in the target directory, waits for the command to finish and echoes its output to
    // standard out.
    String output = getExecutor(getPsqlCommand(command, username, password), getTargetDir().toPathString()).executeCommand().finish();
    System.out.println(output);
  }

  @Override
  public TPath getTargetDir() {
    // /dev/shm is a memory-backed filesystem on Linux.
    return TPath.parse("/dev/shm");
  }

  @Override
  public String getFileLoadAllCommands(Collection<BCPFileInfo> bcpFileInfos, BCPDataDesc bcpDataDesc, TPath tmpPath,
                                       FileSystem fs) {
    throw new IllegalStateException("Not implemented");
  }

  private Object getDBName() {
    return _dbName;
  }

  private Object getDBServer() {
    return _dbServer;
  }

  private Object getDbPort() {
    return _dbPort;
  }

  private String getDbUser() {
    return _dbUser;
  }

  private String getDbPassword() {
    return _dbPassword;
  }

  private String getSystemUsername() {
    return _systemUsername;
  }

  private String getSystemPassword() {
    return _systemPassword;
  }
}
