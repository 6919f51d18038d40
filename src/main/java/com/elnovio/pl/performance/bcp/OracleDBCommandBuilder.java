/*
 * Generates the command text and helper scripts that bulk-load data files into an Oracle schema
 * and run SQL scripts against it. A constructor reduces the connection details to one
 * user/password[@server] connect string, which every generated command embeds. For each data file,
 * getFileLoadCommands fills a cached template control file with the data file path and the paths
 * of decompressed blob files, writes the result into the load directory, and returns a
 * sqlldrGranite command line. The other builders write bash scripts that pass a SQL file to
 * sqlplusGranite, restrict them with chmod and return their paths. The spatial-index builders also
 * write a PL/SQL script for their step.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.system.HostName;
import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.database.connection.OracleDBInfo;
import com.elnovio.pl.system.util.bcp.BCPSupportOracle;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

public class OracleDBCommandBuilder implements DBCommandBuilder
{
  /**
   * Group 1 is the user, group 2 the password and group 4 the server without its '@'. For example
   * "scott/tiger@db01" yields scott, tiger and db01, while "scott/tiger" leaves group 4 null. User
   * and password may hold only word characters.
   */
  private static final Pattern CONNECTION_INFO_PATTERN = Pattern.compile("(\\w+)/(\\w+)(@(\\S+))?");

  /**
   * The match must cover the whole JDBC URL, so the greedy prefix backtracks to the colon that
   * starts user/password@host:port/service. For "jdbc:oracle:thin:scott/tiger@host:1521/ORCL",
   * group 1 is "scott/tiger@host:1521/ORCL".
   */
  private static final Pattern RDS_CONNECTION_INFO_PATTERN = Pattern.compile(".*:(\\w+/\\w+@\\S+:\\d+/\\w+)");

  public static final String SPATIALINDEXUNUSABLESCRIPT_FILENAME = "bcp_disable_spatialindex.sql";

  public static final String SPATIALINDEXREBUILDSCRIPT_FILENAME = "bcp_rebuild_spatialindex.sql";
  
  private final String _connectString;
  private String _oracleHome;
  private String _sid;

  /**
   * Fails with IllegalArgumentException when connectionInfo does not fully match
   * CONNECTION_INFO_PATTERN. No partial or prefix match is accepted.
   */
  public OracleDBCommandBuilder(String connectionInfo, String oraHome, String sid)
  {
    Matcher matcher = CONNECTION_INFO_PATTERN.matcher(connectionInfo);

    if( matcher.matches() )
    {
      String user = matcher.group(1);
      String password = matcher.group(2);
      // This is null when the input has no '@' part, and buildConnectString then leaves the server
      // out.
      String server = matcher.group(4);

      _connectString = buildConnectString(user, password, server);
      _oracleHome = oraHome;
      _sid = sid;
    }
    else
    {
      throw new IllegalArgumentException("Invalid connectionInfo: \"" + connectionInfo + "\". " + "Must fit pattern \"" + CONNECTION_INFO_PATTERN.pattern() + "\"");
    }
    
  }

  /**
   * For a URL containing "amazonaws", the connect string is copied verbatim from the URL, host,
   * port and service included. Any other URL builds it from the user, password and server held in
   * dbInfo.
   */
  public OracleDBCommandBuilder(OracleDBInfo dbInfo)
  {
    if(dbInfo.getJdbcUrl().contains("amazonaws")){

      Matcher matcher = RDS_CONNECTION_INFO_PATTERN.matcher(dbInfo.getJdbcUrl());

      if(matcher.matches()){
        _connectString = matcher.group(1);
      }else{
        throw new RuntimeException("Failed to parse JDBC url : " + dbInfo.getJdbcUrl());
      }

    }else{
      _connectString = buildConnectString(dbInfo.getDBUser(), dbInfo.getDBPassword(), dbInfo.getDBServer());
    }
      // Stores the literal text "$ORACLE_HOME"; nothing here expands the variable.
      _oracleHome = "$ORACLE_HOME";
  }

  @Override
  public String getFileLoadCommands(BCPFileInfo bcpFileInfo, BCPDataDesc bcpDataDesc, TPath pathToFileToLoad, FileSystem fs)
  {
    // Stops early, before any control file is read or written.
    if( !fs.fileExists(pathToFileToLoad) )
    {
      throw new RuntimeException("Couldn't find file to load: " + pathToFileToLoad.toPathString());
    }

    // The template control file lies in the directory of bcpFileInfo's file and is named from
    // getFileNameNoPartInfo(). The written copy is named from getFileNameNoExtension() and placed
    // in the load directory.
    TPath pathToBcpFile = TPath.parse(bcpFileInfo.getFileName());
    TPath srcDirForControlFile = pathToBcpFile.parent();
    TPath pathToReadControlFile = srcDirForControlFile.join(bcpFileInfo.getFileNameNoPartInfo() + ".ctl");

    String controlFileContents = getControlFileContents(pathToReadControlFile.toPathString());

    TPath loadDirPath = pathToFileToLoad.parent();
    TPath pathToDestControlFile = loadDirPath.join(bcpFileInfo.getFileNameNoExtension() + ".ctl");

    // Strings are immutable, so these replacements never alter the cached template that other
    // threads read.
    controlFileContents = replaceInsens(controlFileContents, "FILENAME_GOES_HERE", pathToFileToLoad.toPathString());

    controlFileContents = prepareAuxFiles(controlFileContents, bcpFileInfo, bcpDataDesc, loadDirPath, fs);

    File controlFileWrite = fs.toJavaFile(pathToDestControlFile);
    // The control file is removed only when the JVM exits normally, so it stays in place for the
    // loader run this method returns.
    controlFileWrite.deleteOnExit();

    try
    {
      FileUtil.write(controlFileWrite, controlFileContents);
      System.out.println("Wrote control file: " + controlFileWrite.getAbsolutePath() + "; contents:\n" + controlFileContents);
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new RuntimeException("IOException prevented write of dest control file: " + controlFileWrite, e);
    }

    // The line starts with a tab and holds the connect string in clear text. The bad-file name is
    // the log name plus ".bad", so log "t.log" gives bad "t.log.bad".
    StringBuilder batchFileBuilder = new StringBuilder();
    batchFileBuilder.append("\t").append("sqlldrGranite userid=").append(_connectString).append(", control=");
    batchFileBuilder.append(pathToDestControlFile.toPathString());
    batchFileBuilder.append(", direct=true, silent=DISCARDS, errors=0, date_cache=25000");
    batchFileBuilder.append(" log=");
    batchFileBuilder.append(bcpFileInfo.getLoadLogFile());
    batchFileBuilder.append(" bad=");
    batchFileBuilder.append(bcpFileInfo.getLoadLogFile()).append(".bad");
    return batchFileBuilder.toString();
  }

  /**
   * Walks the table's column types in written order, using index i to read the matching entry of
   * the column-name list, so both lists must share order and length. Each blob column's file is
   * found beside the data file, decompressed into loadDirPath, and its path replaces that column's
   * position marker.
   */
  private String prepareAuxFiles(String controlFileContents, BCPFileInfo bcpFileInfo, BCPDataDesc bcpDataDesc, TPath loadDirPath, FileSystem fs)
  {
    TPath pathToBcpFile = TPath.parse(bcpFileInfo.getFileName());
    TPath srcDirForBlobFiles = pathToBcpFile.parent();

    int i = 0;

    // Both lookups use the lower-cased table name.
    List<String> columnNames = bcpDataDesc.getColumnNamesInWrittenOrder(bcpFileInfo.getTableName().toLowerCase());
    for( ColumnType columnType : bcpDataDesc.getColumnTypesInWrittenOrder(bcpFileInfo.getTableName().toLowerCase()) )
    {
      String columnName = columnNames.get(i);

      if( columnType instanceof ColumnTypeBlob )
      {
        String blobFileName = BCPChunkOutputOracle.formatBlobFileName(bcpFileInfo, columnName);
        TPath pathToSrcBlobFile = srcDirForBlobFiles.join(blobFileName);

        TPath pathToDestBlobFile = getDecompressedFile(pathToSrcBlobFile, loadDirPath, fs);

        controlFileContents = replaceInsens(controlFileContents, BCPSupportOracle.formatBlobFilenamePositionMarkerForColumn(columnName), pathToDestBlobFile.toPathString());
      }
      // This runs for every column, blob or not, which keeps i aligned with the type loop.
      i++;
    }
    return controlFileContents;
  }

  /**
   * Looks for the file as named, then with ".BZ", then with ".7z", and the first that exists wins.
   * Its provider extracts it into targetDir and returns the extracted path. For example, a missing
   * "t_c.dat" with "t_c.dat.BZ" present uses BZipDecompressionProvider. It throws
   * IllegalStateException when targetDir is absent or none of the three files exists.
   */
  private TPath getDecompressedFile(TPath uncompressedFilePath, TPath targetDir, FileSystem fs)
  {
    if( !fs.dirExists(targetDir) )
    {
      throw new IllegalStateException("Directory " + targetDir.toPathString() + " does not exist");
    }

    TPath srcDir = uncompressedFilePath.parent();
    String uncompressedFileName = uncompressedFilePath.lastElementName();

    if( fs.fileExists(srcDir.join(uncompressedFileName)) )
    {
      TPath compressedFilePath = srcDir.join(uncompressedFileName);
      return new NullDecompressionProvider(compressedFilePath, targetDir, fs).extractDestinationFile();
    }
    else if( fs.fileExists(srcDir.join(uncompressedFileName + ".BZ")) )
    {
      TPath compressedFilePath = srcDir.join(uncompressedFileName + ".BZ");
      return new BZipDecompressionProvider(compressedFilePath, targetDir, fs).extractDestinationFile();
    }
    else if( fs.fileExists(srcDir.join(uncompressedFileName + ".7z")) )
    {
      TPath compressedFilePath = srcDir.join(uncompressedFileName + ".7z");
      return new SevenZipDecompressionProvider(compressedFilePath, targetDir, fs).extractDestinationFile();
    }
    else
    {
      throw new IllegalStateException("File " + uncompressedFilePath.toPathString() + " does not exist; could not find compressed " +
          ".BZ or .7z version, either");
    }
  }

  /**
   * LITERAL treats regex characters in target as plain text, and quoteReplacement keeps '$' or '\'
   * in the replacement path from being read as group references. Every occurrence is replaced,
   * ignoring case.
   */
  String replaceInsens(String s, String target, String replacement)
  {
    Pattern blobPattern = Pattern.compile(target, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
    Matcher m = blobPattern.matcher(s);
    return m.replaceAll(Matcher.quoteReplacement(replacement));
  }

  /**
   * Maps a control file path to its text. Entries are only ever added, so each template stays
   * cached for the life of the class.
   */
  private static final ConcurrentHashMap<String, String> controlFileContents = new ConcurrentHashMap<String, String>();

  //The map may be populated from several threads in parallel. Reads go through the ConcurrentHashMap
  //without locking; a missing entry is loaded under a lock on the map with a double check, so each
  //control file is read only once.
  private String getControlFileContents(String controlFileRead)
  {
    //grab the value out of the hashmap so that all of the checks from here on are against the same value
    String contents = controlFileContents.get(controlFileRead);
    if( contents == null )
    {
      //check if the value was null under synchronization
      synchronized( controlFileContents )
      {
        //Put test in double lock to catch cases where another thread put it into the map in while we were blocked here.
        contents = controlFileContents.get(controlFileRead);
        if( contents == null )
        {
          try
          {
            // When the read fails nothing is cached, so a later call tries the file again.
            contents = FileUtil.readFile(controlFileRead);
          }
          catch( IOException e )
          {
            e.printStackTrace();
            throw new RuntimeException("Couldn't read control file due to IOException: " + e.getMessage(), e);
          }
          controlFileContents.put(controlFileRead, contents);
        }
      }
    }
    return contents;
  }

  /**
   * Writes maxkeys.sh beside the SQL file. It holds a bash shebang and one sqlplusGranite line
   * that runs that file; the method then restricts the script with chmod and returns its path.
   */
  @Override
  public String createMaxKeysBatch(TPath pathToMaxKeysSql, TFileFactory ff)
  {
    TPath parentDir = pathToMaxKeysSql.parent();
    System.out.println("Create maxkeys batch file in dir: " + parentDir.toPathString());
    System.out.flush();

    TPath pathToMaxKeysBatch = parentDir.join("maxkeys.sh");
    File batchFile = ff.file(pathToMaxKeysBatch).toJavaFile();

    StringBuilder maxKeysBuilder = new StringBuilder();
    writeBashFilePrefix(maxKeysBuilder);

    appendSqlPlusCommandToRunScript(maxKeysBuilder, pathToMaxKeysSql.toPathString());

    try
    {
      FileUtil.write(batchFile, maxKeysBuilder.toString());
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new RuntimeException("Couldn't write batch file in createMaxKeysBatch due to IOException", e);
    }

    try
    {
      makeBatchExecutable(pathToMaxKeysBatch);
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new RuntimeException("Couldn't make pre-load batch executable createMaxKeysBatch due to IOException", e);
    }

    return pathToMaxKeysBatch.toPathString();
  }

  /**
   * Chooses which PL/SQL script and file names the spatial-index builder uses.
   */
  static enum SpatialPointIndexProcess
  {
    MARK_UNUSABLE, REBUILD;
  }

  @Override
  public String createUnusableSpatialIndexBatch(TPath pathToSql, TFileFactory ff)
  {
    return createSpatialPointSQLScriptAndBatch(pathToSql, ff, SpatialPointIndexProcess.MARK_UNUSABLE);
  }

  @Override
  public String createRebuildSpatialIndexBatch(TPath pathToSql, TFileFactory ff)
  {
    return createSpatialPointSQLScriptAndBatch(pathToSql, ff, SpatialPointIndexProcess.REBUILD);
  }

  /**
   * Writes the chosen PL/SQL into parentDir under a fixed name. It then writes a shell script
   * named from the lower-cased process, such as spatialindexes_rebuild_script.sh for REBUILD,
   * whose sqlplusGranite line runs the file at pathToSql.
   */
  private String createSpatialPointSQLScriptAndBatch(TPath pathToSql, TFileFactory ff, SpatialPointIndexProcess process)
  {
    TPath parentDir = pathToSql.parent();
    System.out.println("Create SpatialPoint commands files in dir: " + parentDir.toPathString());
    System.out.flush();

    try
    {
      createSpatialIndexesScriptFile(parentDir.toPathString(), process);
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new RuntimeException("Couldn't write sql file in createSpatialPointSQL due to IOException", e);
    }

    TPath pathSpatialIndexScript = parentDir.join("spatialindexes_" + process.name().toLowerCase() + "_script.sh");
    File batchFile = ff.file(pathSpatialIndexScript).toJavaFile();

    StringBuilder spatialIndexBuilder = new StringBuilder();
    writeBashFilePrefix(spatialIndexBuilder);

    appendSqlPlusCommandToRunScript(spatialIndexBuilder, pathToSql.toPathString());

    try
    {
      FileUtil.write(batchFile, spatialIndexBuilder.toString());
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new RuntimeException("Couldn't write batch file in createSpatialPointSQL due to IOException", e);
    }

    try
    {
      makeBatchExecutable(pathSpatialIndexScript);
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw new RuntimeException("Couldn't make pre-load batch executable createSpatialPointSQL due to IOException", e);
    }

    return pathSpatialIndexScript.toPathString();
  }
 
  /**
   * The target is the directory, the platform separator and a fixed name; MARK_UNUSABLE, for
   * example, gives bcp_disable_spatialindex.sql. The two branches cover both enum values, so sql
   * is always filled.
   */
  private void createSpatialIndexesScriptFile(String path, SpatialPointIndexProcess pProcess) throws IOException
  {
    String sql = "";
    StringBuffer filename = new StringBuffer();
    filename.append(path).append(File.separator);

    if( pProcess.equals(SpatialPointIndexProcess.MARK_UNUSABLE) )
    {
      sql = getSpatialIndexesUnusableScript();
      filename.append(SPATIALINDEXUNUSABLESCRIPT_FILENAME);
    }
    else if( pProcess.equals(SpatialPointIndexProcess.REBUILD) )
    {
      sql = getSpatialIndexesRebuildScript();
      filename.append(SPATIALINDEXREBUILDSCRIPT_FILENAME);
    }

    FileOutputStream fos = new FileOutputStream(filename.toString());
    fos.write(StreamUtil.toBytes(sql));
    fos.close();
  }

  private void makeBatchExecutable(TPath pathForBatch) throws IOException
  {
    // Grants read, write and execute to the owning user only, since the batch holds the database login.
    String chmod = "chmod u=rwx,go= " + pathForBatch.toPathString();
    // Its IOException reaches the callers, which wrap it in a RuntimeException.
    CmdLineUtil.execCmdLine(chmod);
  }

  private void writeBashFilePrefix(StringBuilder builder)
  {
    // With "-l", bash runs as a login shell and reads the user's profile before the command runs.
    builder.append("#!/bin/bash -l\n");
  }

  /**
   * Returns the single sqlplusGranite line, with no shebang and no trailing newline.
   */
  @Override
  public String getSQLBatchCommand(String sqlFile)
  {
    StringBuilder commands = new StringBuilder();
    appendSqlPlusCommandToRunScript(commands, sqlFile);
    return commands.toString();
  }

  private void appendSqlPlusCommandToRunScript(StringBuilder commands, String script)
  {
    // For connect string "scott/tiger@db01" and script "/tmp/a.sql" this appends "sqlplusGranite
    // -L -S scott/tiger@db01 @/tmp/a.sql". No newline follows it.
    commands.append("sqlplusGranite -L -S ").append(_connectString).append(" @").append(script);
  }

  @Override
  public CommandLineExecutor getExecutor(String command, String workingDir)
  {
    // Each command runs through BashCommandExecutor in the given working directory.
    return new BashCommandExecutor(command, workingDir);
  }

  @Override
  public TPath getTargetDir()
  {
    return TPath.parse("/dev/shm");  //Hardcoded; /dev/shm keeps the files in memory
  }

  /**
   * The server is appended only when it is non-null and differs exactly from "localhost" and from
   * the local host name. ("scott","tiger","db01") gives "scott/tiger@db01", while
   * ("scott","tiger","localhost") gives "scott/tiger".
   */
  private String buildConnectString(String user, String password, String server)
  {
    StringBuilder buf = new StringBuilder();
    buf.append(user).append("/").append(password);

    if( server != null && !"localhost".equals(server) && !HostName.getLocalHostname().equals(server) )
    {
      buf.append("@").append(server);
    }
    return buf.toString();
  }

  @Override
  public String getFileLoadAllCommands(Collection<BCPFileInfo> bcpFileInfos, BCPDataDesc bcpDataDesc, TPath tmpPath, FileSystem fs)
  {
    return null;
  }
  
  /**
   * The returned text is one anonymous PL/SQL block that loops over the user's VALID spatial
   * indexes and runs, for example, "ALTER INDEX ADDR_SIDX UNUSABLE" for each. The "/" line makes
   * SQL*Plus execute the block.
   */
  public static String getSpatialIndexesUnusableScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("WHENEVER SQLERROR EXIT SQL.SQLCODE\n"); // exit with the error code on SQL errors
    sb.append("SET SERVEROUT ON\n"); // allows buffer output
    sb.append("       DECLARE\n");
    sb.append("execstr VARCHAR2(4000);\n"); // collect Alter statement
    sb.append("\n");
    // collect valid spatialindexes of user
    sb.append("CURSOR indlist IS\n");
    sb.append("SELECT table_name, index_name\n");
    sb.append("FROM   user_indexes\n");
    sb.append("WHERE  ityp_name = 'SPATIAL_INDEX'\n");
    sb.append("AND status = 'VALID';\n");
	// begin
    sb.append("BEGIN\n");
    sb.append("FOR idx IN indlist\n");
    sb.append("LOOP\n");
    // generate ALTER
    sb.append("execstr := 'ALTER INDEX '\n");
    sb.append("        || idx.index_name\n");
    sb.append("        || ' UNUSABLE';\n");
    sb.append("dbms_output.Put_line(execstr);\n");
    // execute ALTER
    sb.append("EXECUTE IMMEDIATE(execstr);\n");
	// loop-end
    sb.append("END LOOP;\n");
    sb.append("END;\n");
	// exit explicit with status 0
    sb.append("/\n");
	sb.append("EXIT;\n");
    return sb.toString();
  }
  
  /**
   * Mirrors the unusable script: it selects the user's UNUSABLE spatial indexes and issues ALTER
   * INDEX ... REBUILD for each, printing every statement before it runs.
   */
  public static String getSpatialIndexesRebuildScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("WHENEVER SQLERROR EXIT SQL.SQLCODE\n"); // exit with the error code on SQL errors
    sb.append("SET SERVEROUT ON\n"); // allows buffer output
    sb.append("        DECLARE\n");
    sb.append("execstr VARCHAR2(4000);\n"); // collect Alter statement
    sb.append("\n");
    // collect unusable spatialindexes of user
    sb.append("CURSOR indlist IS\n");
    sb.append("SELECT table_name, index_name\n");
    sb.append("FROM   user_indexes\n");
    sb.append("WHERE  ityp_name = 'SPATIAL_INDEX'\n");
    sb.append("AND status = 'UNUSABLE';\n");
    // begin
    sb.append("BEGIN\n");
    sb.append("FOR idx IN indlist\n");
    sb.append("LOOP\n");
    // generate ALTER
    sb.append("execstr := 'ALTER INDEX '\n");
    sb.append("        || idx.index_name\n");
    sb.append("        || ' REBUILD';\n");
    sb.append("dbms_output.Put_line(execstr);\n");
    // execute ALTER
    sb.append("EXECUTE IMMEDIATE(execstr);\n");
    // loop-end
    sb.append("END LOOP;\n");
    sb.append("END;\n");
	// exit explicit with status 0
    sb.append("/\n");
	sb.append("EXIT;\n");
    return sb.toString();
  }
  
}
