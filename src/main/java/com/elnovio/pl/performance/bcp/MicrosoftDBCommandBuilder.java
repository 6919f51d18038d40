/*
 * Builds the command text that loads data files into a SQL Server database with bcp and runs SQL
 * scripts with sqlcmd. Either constructor fixes the database name and a -S/-U/-P connect string.
 * Every command method splices that string in through appendConnectionString. Platform checks
 * choose the path separators, the row terminator, the script type and the executor.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.MicrosoftDBInfo;
import com.elnovio.testharness.datagen.MultibyteConfig;

import gw.pl.util.FileUtil;
import gw.pl.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

/**
 * Class that provides the database specific content needed by the BCP loader.
 */
public class MicrosoftDBCommandBuilder implements DBCommandBuilder {

  private static final Pattern CONNECTION_INFO_PATTERN = Pattern.compile("(\\w+)/(\\w+)/(\\w*)(@(\\w+(\\\\\\w+)?))?");
  private static final String SQL_CMD = "sqlcmd";
  private static final String MAX_KEYS_BAT_FILE = "bcp_set_maxkeys.bat";
  private static final String MAX_KEYS_SH_FILE = "bcp_set_maxkeys.sh";

  private final String _dbName;
  private final String _connectString;

  private String _pathToBcpLoad;
  /**
   * Only the string constructor sets this; the MicrosoftDBInfo constructor leaves it null, so no
   * -S is added from it there.
   */
  private String _serviceName;

  public MicrosoftDBCommandBuilder(String connectionInfo, String pathToBcpLoad, String serviceName) {

    Matcher matcher = CONNECTION_INFO_PATTERN.matcher(connectionInfo);
    _pathToBcpLoad = pathToBcpLoad;
    _serviceName = serviceName;
    // matches() needs the whole string to fit, so any extra text after the host makes the
    // constructor throw.
    if (matcher.matches()) {
      _dbName = matcher.group(1);
      String user = matcher.group(2);
      String password = matcher.group(3);
      // With no @ suffix this is null, and buildConnectString then leaves out -S.
      String host = matcher.group(5);
      _connectString = buildConnectString(user, password, host);
    } else {
      throw new IllegalArgumentException("Invalid connectionInfo: \"" + connectionInfo +
          "\". Must fit pattern \"" + CONNECTION_INFO_PATTERN.pattern() + "\"");
    }
  }

  public MicrosoftDBCommandBuilder(MicrosoftDBInfo dbInfo) {
    _pathToBcpLoad = "bcp";
    _dbName = dbInfo.getDBName();
    // Amazon-hosted servers are addressed by server name and port
    if (dbInfo.getDBServer().contains("amazonaws")) {
      // Server and port are joined with a comma, e.g. "x.amazonaws.com" and 1433 give "-S
      // x.amazonaws.com,1433"; other servers get the bare name.
      _connectString = buildConnectString(dbInfo.getDBUser(), dbInfo.getDBPassword(), dbInfo.getDBServer() + "," + dbInfo.getDBPort());
    } else {
      _connectString = buildConnectString(dbInfo.getDBUser(), dbInfo.getDBPassword(), dbInfo.getDBServer());
    }
  }

  /**
   * Builds one bcp "in" command, e.g. "bcp" db..tbl in "file" -S srv -U usr -P pw -c -q -h
   * "TABLOCK" -e "log" -r[STOP]\n; on Linux a dos2unix call and a semicolon come first, so both
   * run on one line.
   */
  private String getLoadCommandGivenFileNameAndLog(BCPFileInfo bcpFileInfo, String fileName, String logFileName) {

    StringBuilder loadCommand = new StringBuilder();

    if (PlatformUtil.isLinux()) {
      // make sure dos line endings are gone
      loadCommand.append("dos2unix -q ").append(fileName).append(";");
    }

    // Create a bcp command
    loadCommand
      .append(" \"").append(_pathToBcpLoad).append("\"")
      .append(" ").append(_dbName).append("..").append(bcpFileInfo.getTableName()).append(" in ")
      .append("\"")
      .append(convertPathToWindowsIfNecessary(fileName))
      .append("\"")
      .append(" ");

    appendConnectionString(loadCommand);
    // -c loads character data; -w loads Unicode data instead when the database has Unicode columns
    // or the multibyte setting is on.
    String charcacterMode = "-c";
    
    Database database = DatabaseDependencies.getDatabase();
    if (database != null && database.isDatabaseConfiguredForUnicodeColumns()) {
      charcacterMode = "-w";
    } else if (MultibyteConfig.isMultibyte()) {
      charcacterMode = "-w";
    }
    
    // The Java literal gives a row terminator of [STOP]\\n on Linux and [STOP]\n elsewhere.
    loadCommand
      .append(" ")
      .append(charcacterMode)
      .append(" -q -h \"TABLOCK\" -e ")
      .append(" ")
      .append("\"")
      .append(convertPathToWindowsIfNecessary(logFileName))
      .append("\"")
      .append(" -r")
      .append(PlatformUtil.isLinux() ? "[STOP]\\\\n" : "[STOP]\\n");

    return loadCommand.toString();
  }

  /**
   * Replaces forward slashes with backslashes when running on Windows; otherwise returns the path unchanged.
   */
  public static String convertPathToWindowsIfNecessary(String unixPath) {
    // The regex \/ matches each slash, and the replacement \\\\ yields one backslash, so
    // c:/tmp/a.dat becomes c:\tmp\a.dat.
    return PlatformUtil.isWindows() ? unixPath.replaceAll("\\/", "\\\\") : unixPath;
  }

  @Override
  public String getFileLoadCommands(BCPFileInfo bcpFileInfo, BCPDataDesc bcpDataDesc, TPath fileToLoadPath, FileSystem fs) {
    StringBuilder content = new StringBuilder();


    content.append(getLoadCommandGivenFileNameAndLog(bcpFileInfo, fileToLoadPath.toPathString(), bcpFileInfo.getLoadLogFile())).append("\n");

    return content.toString();
  }

  @Override
  public String createMaxKeysBatch(TPath pathToMaxKeysSQL, TFileFactory ff) {
    System.out.println("Create maxkeys batch file in dir: " + pathToMaxKeysSQL.toPathString());
    // The script goes in the SQL file's directory, as a .bat on Windows and a .sh elsewhere;
    // ensureExists creates the file before it is written.
    String maxKeysBatchFileName = PlatformUtil.isWindows() ? MAX_KEYS_BAT_FILE : MAX_KEYS_SH_FILE;
    TPath pathToMaxKeysBatch = pathToMaxKeysSQL.parent().join(maxKeysBatchFileName);

    try {
      File sqlFile = ff.file(pathToMaxKeysSQL).toJavaFile();
      File batchFile = ff.file(pathToMaxKeysBatch).ensureExists().toJavaFile();

      try {

        StringBuilder content = new StringBuilder();
        // Non-Windows scripts start with a bash login-shell line, and chmod then gives the owner
        // rwx and removes all group and other access.
        if (!PlatformUtil.isWindows()) {
          writeBashFilePrefix(content);
        }

        content.append(getSQLBatchCommand(sqlFile.getAbsolutePath()));

        FileUtil.write(batchFile, content.toString());
        System.out.println("Wrote maxkeys batch file: " + pathToMaxKeysBatch.toPathString());
        if (!PlatformUtil.isWindows()) { makeBatchExecutable(pathToMaxKeysBatch); }
        return pathToMaxKeysBatch.toPathString();
      } catch (IOException e) {
        throw new RuntimeException("Couldn't access java file: " + pathToMaxKeysBatch.toPathString(), e);
      }
    } catch (TIoException e) {
      // Both checked exception types are rethrown unchecked with the script path.
      throw new RuntimeException("Couldn't create maxkeys batch file: " + pathToMaxKeysBatch.toPathString(), e);
    }
  }

  private void makeBatchExecutable(TPath pathForBatch) throws IOException {
    String chmod = "chmod u=rwx,go= " + pathForBatch.toPathString();
    CmdLineUtil.execCmdLine(chmod);
  }

  private void writeBashFilePrefix(StringBuilder builder) {
    builder.append("#!/bin/bash -l\n");
  }

  @Override
  public String createUnusableSpatialIndexBatch(TPath pathToSql, TFileFactory ff) {
    // No spatial index script is made for this database, so both spatial methods return an empty
    // string.
    return "";
  }

  @Override
  public String createRebuildSpatialIndexBatch(TPath pathToSql, TFileFactory ff) {
    return "";
  }

  @Override
  public String getSQLBatchCommand(String sqlFile) {
    StringBuilder batchCommand = new StringBuilder();
    batchCommand.append(SQL_CMD).append(" ");
    appendConnectionString(batchCommand);
    // E.g. sqlcmd -S srv -U usr -P pw -d db -i c:\sql\keys.sql.
    batchCommand.append(" -d ").append(_dbName).append(" -i ").append(convertPathToWindowsIfNecessary(sqlFile));
    return batchCommand.toString();
  }

  private void appendConnectionString(StringBuilder builder) {
    builder.append(_connectString);

    // A -S is added from the service name only if the connect string has none and the name is
    // neither null nor the text "null", so a host from connectionInfo wins.
    boolean hasHostInConnect = _connectString.contains("-S");

    if (!hasHostInConnect && _serviceName != null && !_serviceName.equals("null")) {
      builder.append(" -S ").append(_serviceName);
    }
  }

  @Override
  public CommandLineExecutor getExecutor(String command, String workingDir) {
    return PlatformUtil.isWindows() ? new CmdCommandExecutor(command, workingDir) : new BashCommandExecutor(command, workingDir);
  }

  @Override
  public TPath getTargetDir()
  {
    // /dev/shm on Linux, c:/tmp on other platforms.
    return TPath.parse(PlatformUtil.isLinux() ? "/dev/shm" : "c:/tmp");
  }

  private String buildConnectString(String user, String password, String host) {
    StringBuilder buf = new StringBuilder();

    if (host != null) {
      buf.append("-S ").append(host).append(" ");
    }

    buf.append("-U ").append(user).append(" ");
    buf.append("-P ").append(password);

    return buf.toString();
  }

  @Override
  public String getFileLoadAllCommands(Collection<BCPFileInfo> bcpFileInfos, BCPDataDesc bcpDataDesc, TPath tmpPath, FileSystem fs) {
    return null;
  }
}
