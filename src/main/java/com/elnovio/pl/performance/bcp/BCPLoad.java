/*
 * Loads a set of bcp data files into an Oracle, SQL Server or PostgreSQL database by having a
 * DBCommandBuilder build database-specific commands and then running them. execute runs the steps
 * in a fixed order: mark spatial indexes unusable (harness only), disable constraints (tests
 * only), read bcp_files.txt, group the files by table, load the tables on a thread pool, scan the
 * logs for errors, rebuild spatial indexes, re-enable constraints, then set max keys unless seed
 * data is being loaded. Each file is decompressed into its own directory under _targetDir, loaded
 * with retries and checked through its load log, and that directory is removed afterwards.
 * Failures from all load tasks are collected and rethrown as one RuntimeException.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.connection.MicrosoftDBInfo;
import com.elnovio.pl.system.database.connection.OracleDBInfo;
import com.elnovio.pl.system.database.connection.PostgreSQLDBInfo;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.util.bcp.BCPSupport;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.LineProcessor;
import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.lang.StringUtils;

/**
 * Given a list of .bcp files, generate and run the database commands to load them,
 * loading tables in parallel on a fixed-size thread pool.
 */

public class BCPLoad {

  /**
   * Script name resolved against the scripts directory by getEnableConstraintsFile and run by
   * reEnableConstraints.
   */
  public static final String ENABLECONSTRAINTS_FILENAME = "bcp_enable_constraints.sql";

  /**
   * Second constraints script, run by reEnableConstraints2 and checked against its own spool file.
   */
  public static final String ENABLECONSTRAINTS_FILENAME2 = "bcp_enable_constraints2.sql";

  /**
   * Max keys script, used both by setMaxKeysIfStagingOrNot at the end of execute and by
   * updateMaxKeys.
   */
  public static final String SETMAXKEYS_FILENAME = "bcp_set_maxkeys.sql";
  /**
   * Directory name inserted after the bcp base path when parseFileName builds each file's load log
   * path.
   */
  public static final String LOG_DIR_NAME = "logs";

  /**
   * Upper bound on iterations of the retry loop in loadOneBCPFile, counting the first attempt.
   */
  private static final int MAX_FILE_LOAD_TRIES = 6;

  /**
   * Builds a regex character class that matches either a forward slash or a backslash, so that
   * paths from either platform match.
   */
  private static final String PATTERN_PATH_SEPARATORS = String.format("[%s]", Pattern.quote("/\\"));
  /**
   * Expected path shape: <base>/bcp/NNNNNN.../nN[_staging or
   * -staging]/<subdir>/<table>/bcp_<name>[.ext]. Group 1 is the base, groups 2 and 3 are the
   * subdirectory and table name, group 4 is the file base name, and group 5 is the extension. Both
   * / and \ are accepted as separators.
   */
  private static final String BCP_PATH_PATTERN_STRING = String.format("(.+%sbcp%s[0-9]{6,}%sn[0-9]+(?:[_-]staging)?)%s([a-zA-Z0-9_]+)%s([a-zA-Z0-9_]+)%s(bcp_[A-Za-z0-9_]+)(\\..+)?$", PATTERN_PATH_SEPARATORS, PATTERN_PATH_SEPARATORS, PATTERN_PATH_SEPARATORS, PATTERN_PATH_SEPARATORS, PATTERN_PATH_SEPARATORS, PATTERN_PATH_SEPARATORS);

  /**
   * Used with matches() in parseFileName, so the whole canonical path must fit. The run of digits
   * after bcp needs at least six digits.
   */
  public static final Pattern BCP_PATH_PATTERN = Pattern.compile(BCP_PATH_PATTERN_STRING);

  /**
   * Chosen once in the constructor from the database type and then used for every command this
   * class runs, as well as for the fallback target directory.
   */
  private final DBCommandBuilder _dbCommandBuilder;

  /**
   * Column type description passed to the command builder for every file load.
   */
  private final BCPDataDesc _bcpDataDesc;
  /**
   * Root against which the relative paths in bcp_files.txt are resolved; it also serves as the
   * working directory for the log error scan and the max keys command.
   */
  private final TPath _bcpFilesDir;
  private final TPath _bcpScriptsDir;
  private final String _appCode;
  /**
   * Size of the fixed thread pool. Executors.newFixedThreadPool rejects zero or negative values
   * with IllegalArgumentException.
   */
  private final int _threadCount;
  private boolean _staging;
  /**
   * Root for the per-file decompression directories. setupDirectory empties it at the start of
   * every load.
   */
  private final TPath _targetDir;
  private final DBType _dbType;
  private final FileSystem _fileSystem = PhysicalFileSystem.instance;
  private final TFileFactory _fileFactory = new TFileFactory(_fileSystem);
  /**
   * When true, setMaxKeysIfStagingOrNot skips the max keys script.
   */
  private final boolean _loadSeed;

  public BCPLoad(DBType dbType,
                 String connectionInfo,
                 BCPDataDesc bcpDataDesc,
                 String bcpFilesDir,
                 String bcpScriptsDir,
                 String appCode,
                 int threadCount,
                 boolean staging,
                 String oraHome,
                 String sid,
                 String pathToBcpCommand,
                 String serviceName,
                 boolean loadSeed) {
    // Takes explicit connection strings and tool paths. The command builder must be assigned
    // before getTargetDir runs, because outside tests that method asks the builder for its
    // directory.
    _loadSeed = loadSeed;
    _bcpDataDesc = bcpDataDesc;
    _bcpFilesDir = TPath.parse(bcpFilesDir);
    _bcpScriptsDir = TPath.parse(bcpScriptsDir);
    _appCode = appCode;
    _threadCount = threadCount;
    _staging = staging;
    _dbType = dbType;

    // H2 is rejected here even though createRunnablesForTable handles it, so this constructor
    // accepts only Oracle, SQL Server and PostgreSQL.
    if (DBType.ORACLE.equals(_dbType)) {
      _dbCommandBuilder = new OracleDBCommandBuilder(connectionInfo, oraHome, sid);
    } else if (DBType.SQL_SERVER.equals(_dbType)) {
      _dbCommandBuilder = new MicrosoftDBCommandBuilder(connectionInfo, pathToBcpCommand, serviceName);
    } else if (DBType.POSTGRESQL.equals(_dbType)) {
      _dbCommandBuilder = new PostgreSQLDBCommandBuilder(connectionInfo, pathToBcpCommand);
    } else {
      throw new IllegalArgumentException("Unsupported dbtype: " + _dbType);
    }
    // Records the database type globally in BCPDebugUtil, which later parses the load logs.
    BCPDebugUtil.setDbType(_dbType);
    _targetDir = getTargetDir();
  }

  /**
   * Derives the database type from the concrete DBInfo subclass and reads only column types from
   * the scripts directory, which is why this constructor can throw IOException.
   */
  public BCPLoad(DBInfo dbInfo,
                 String bcpFilesDir,
                 String bcpScriptsDir,
                 String appCode,
                 int threadCount,
                 boolean staging,
                 boolean loadSeed) throws IOException {
    _loadSeed = loadSeed;
    _bcpFilesDir = TPath.parse(bcpFilesDir);
    _bcpScriptsDir = TPath.parse(bcpScriptsDir);
    // Assigned before the builder because it depends only on the scripts directory and the app
    // code.
    _bcpDataDesc = BCPDataDesc.loadColumnTypesOnly(_bcpScriptsDir, appCode);
    _appCode = appCode;
    _threadCount = threadCount;
    _staging = staging;

    if (dbInfo instanceof OracleDBInfo) {
      _dbCommandBuilder = new OracleDBCommandBuilder((OracleDBInfo) dbInfo);
      _dbType = DBType.ORACLE;
    } else if (dbInfo instanceof MicrosoftDBInfo) {
      _dbCommandBuilder = new MicrosoftDBCommandBuilder((MicrosoftDBInfo) dbInfo);
      _dbType = DBType.SQL_SERVER;
    } else if (dbInfo instanceof PostgreSQLDBInfo) {
      _dbCommandBuilder = new PostgreSQLDBCommandBuilder((PostgreSQLDBInfo) dbInfo);
      _dbType = DBType.POSTGRESQL;
    } else {
      throw new IllegalArgumentException("Unsupported dbtype: " + dbInfo);
    }
    BCPDebugUtil.setDbType(_dbType);
    _targetDir = getTargetDir();
  }

  /**
   * Each step runs only after the previous one returns. An exception from any step ends execute
   * there, so for example a load failure leaves the index rebuild and the max keys step unrun.
   */
  public void execute() throws IOException {
    System.out.println("BCPLoad.execute with _bcpFilesDir: " + _bcpFilesDir.toPathString()+" _appCode: "+_appCode+" _staging: "+_staging+" _threadCount: "+_threadCount);
    markSpatialIndexesUnusable();
    disableConstraints();
    setupAndLoad();
    rebuildSpatialIndexes();
    reenableConstraints();
    setMaxKeysIfStagingOrNot();
  }

  /**
   * Outside test runs nothing is disabled; the builder does the pre-load work only while InitTab
   * reports tests.
   */
  private void disableConstraints() {
    if (InitTab.isRunningTests()) {
      _dbCommandBuilder.doWorkBeforeLoadDuringTesting(_bcpScriptsDir);
    }
  }

  /**
   * Counterpart of disableConstraints, again limited to test runs.
   */
  private void reenableConstraints() {
    if (InitTab.isRunningTests()) {
      _dbCommandBuilder.doWorkAfterLoadDuringTesting(_bcpScriptsDir);
    }
  }

  /**
   * Errors are checked twice: loadAllFiles throws on task failures, and checkDirectoryForErrors
   * then scans the whole files directory for database errors that the tasks did not throw.
   */
  private void setupAndLoad() throws IOException {
    setupDirectory();
    loadAllFiles();
    checkDirectoryForErrors();
    System.out.println("Finished loading bcp files, preparing to set max keys.");
  }

  /**
   * Clears leftovers from earlier loads so that stale decompressed files cannot be imported. The
   * final ensureExists guarantees the directory exists once the method returns.
   */
  private void setupDirectory() {
    try {
      TDirectory tDirectory = new TDirectory(_fileFactory, _targetDir);
      tDirectory.ensureExists();
      tDirectory.deleteAll();
      tDirectory.ensureExists();
    } catch (TIoException e) {
      e.printStackTrace();
      throw new RuntimeException("TIoException attempting to make sure target dir exists and is empty: " + _targetDir.toPathString(), e);
    }
  }

  /**
   * Log directories are created before any task starts, since the load commands write their logs
   * there. bcp_files.txt is read once for that and again for loading.
   */
  private void loadAllFiles() throws TIoException {
    ensureLogDirectoryStructureExists();
    loadFiles(getFiles());
  }

  private void ensureLogDirectoryStructureExists() throws TIoException {
    for (BCPFileInfo bcpFileInfo : getFiles()) {
      TPath logDirectory = TPath.parse(bcpFileInfo.getLoadLogFile()).parent();
      new TDirectory(_fileFactory, logDirectory).ensureExists();
    }
  }

  /**
   * bcp_files.txt lists one bcp file per line, each given relative to _bcpFilesDir.
   */
  private Collection<BCPFileInfo> getFiles() throws TIoException {
    return getFiles(new TDirectory(_fileFactory, _bcpFilesDir).file("bcp_files.txt"));
  }

  /**
   * Any line whose resolved path does not fit BCP_PATH_PATTERN throws IllegalArgumentException and
   * aborts the whole load. Sorting by canonical path fixes the order in which each table's files
   * are later loaded one by one.
   */
  Collection<BCPFileInfo> getFiles(TFile file) throws TIoException {
    final List<BCPFileInfo> bcpFileInfos = new ArrayList<>();
    file.read((LineProcessor)line -> bcpFileInfos.add(parseFileName(line, _bcpFilesDir.toPathString())));

    Collections.sort(bcpFileInfos, (o1, o2) -> o1.getFileName().compareTo(o2.getFileName()));
    return bcpFileInfos;
  }

  /**
   * Works on the canonical path, so the regex sees an absolute path with links and dot segments
   * resolved.
   */
  private BCPFileInfo parseFileName(String relativePath, String directory) {
    TPath dir = TPath.parse(directory);
    TFile bcpFile = _fileFactory.file(dir.join(relativePath).toPathString());

    final String bcpFilePath = bcpFile.toCanonicalPath();
    Matcher bcpPathMatcher = BCP_PATH_PATTERN.matcher(bcpFilePath);
    if (bcpPathMatcher.matches()) {
      String bcpBasePath = bcpPathMatcher.group(1);
      String unitsUsersSubPath = bcpPathMatcher.group(2);
      String tableName = bcpPathMatcher.group(3);
      String bcpFileBaseName = bcpPathMatcher.group(4);

      String logFileName = bcpFileBaseName + ".log";
      // The log path mirrors the data path under a "logs" directory beside it. For example,
      // .../bcp/123456/n1/x/t/bcp_a.7z gives .../bcp/123456/n1/logs/x/t/bcp_a.log.
      String logFilePath = String.format("%s/%s/%s/%s/%s", bcpBasePath, LOG_DIR_NAME, unitsUsersSubPath, tableName, logFileName);
      // The extension in group 5 is dropped from the log name, so bcp_a.7z and bcp_a.txt in the
      // same table would share a log path.
      return new BCPFileInfo(bcpFilePath, tableName, logFilePath);
    } else {
      throw new IllegalArgumentException(
          "Expected bcp file path to be in the form of regex " + BCP_PATH_PATTERN.toString() +
              " but found: " + bcpFilePath);
    }
  }

  /**
   * Runs every table load before handling failures, so one failing table does not stop the others
   * that were already queued.
   */
  private void loadFiles(Collection<BCPFileInfo> files) {
    List<Map.Entry<String, Collection<BCPFileInfo>>> tables = getTablesSortedBySize(files);
    List<Throwable> errors = loadTables(tables);
    handleLoadErrors(errors);
  }

  /**
   * With a FIFO pool, the tables at the front of this list start first.
   */
  private List<Map.Entry<String, Collection<BCPFileInfo>>> getTablesSortedBySize(Collection<BCPFileInfo> files) {
    Map<String, Collection<BCPFileInfo>> tables = getTables(files);
    Map<String, Long> totalTableSizes = getTotalTableSizes(tables);
    List<Map.Entry<String, Collection<BCPFileInfo>>> sortedTables = Lists.newArrayList(tables.entrySet());
    Collections.sort(sortedTables, new TableSizeComparator(totalTableSizes));
    return sortedTables;
  }

  /**
   * ArrayListMultimap keeps each table's files in insertion order, which is the sorted order from
   * getFiles. Its asMap view holds only keys that have at least one file.
   */
  private Map<String, Collection<BCPFileInfo>> getTables(Collection<BCPFileInfo> bcpFiles) {
    Multimap<String, BCPFileInfo> multimap = ArrayListMultimap.create();
    for (BCPFileInfo bcpFile : bcpFiles) {
      multimap.put(bcpFile.getTableName(), bcpFile);
    }
    return multimap.asMap();
  }

  /**
   * Sums on-disk lengths, so compressed files count at their compressed size rather than their
   * loaded size.
   */
  private Map<String, Long> getTotalTableSizes(Map<String, Collection<BCPFileInfo>> tables) {
    Map<String, Long> totalTableSizes = new HashMap<>();
    for (Map.Entry<String, Collection<BCPFileInfo>> table : tables.entrySet()) {
      String tableName = table.getKey();
      long totalTableSize = 0;
      for (BCPFileInfo file : table.getValue()) {
        totalTableSize += new TFile(_fileFactory, TPath.parse(file.getFileName())).length();
      }
      totalTableSizes.put(tableName, totalTableSize);
    }
    return totalTableSizes;
  }

  /**
   * shutdown stops new submissions but lets the queued tasks finish. getErrorsOnCompletion then
   * blocks until every future is done.
   */
  List<Throwable> loadTables(List<Map.Entry<String, Collection<BCPFileInfo>>> tables) {
    ExecutorService pool = createThreadPool();

    List<Future<?>> futures = startLoadingTables(pool, tables);

    pool.shutdown();

    return getErrorsOnCompletion(futures);
  }

  private ExecutorService createThreadPool() {
    return Executors.newFixedThreadPool(_threadCount);
  }

  /**
   * Tasks are submitted in the sorted table order. For SQL Server a table with several files adds
   * one future per file.
   */
  private List<Future<?>> startLoadingTables(ExecutorService pool, List<Map.Entry<String, Collection<BCPFileInfo>>> tables) {
    List<Future<?>> futures = new ArrayList<>();
    for (Map.Entry<String, Collection<BCPFileInfo>> table : tables) {
      for (Runnable runnable : createRunnablesForTable(table.getKey(), table.getValue())) {
        futures.add(pool.submit(runnable));
      }
    }
    return futures;
  }

  /**
   * getTables never yields an empty group, so the empty check only matters for callers of the
   * package-private loadTables that pass their own lists.
   */
  private Iterable<? extends Runnable> createRunnablesForTable(String tableName, Collection<BCPFileInfo> files) {
    if (files.isEmpty()) {
      String errorMsg = "Expected to find bcp file for table: " + tableName;
      System.out.println(errorMsg);
      throw new RuntimeException(errorMsg);
    }

    // Oracle, H2 and PostgreSQL load a table's files one after another in a single task. SQL Server
    // submits each file as its own task, so several files of one table can load at once.
    switch (_dbType) {
      case H2:
      case ORACLE:
      case POSTGRESQL:
        return ImmutableList.of(new LoadTableFileByFileRunnable(files));
      case SQL_SERVER:
        // Iterables.transform is lazy: the runnables are created while startLoadingTables
        // iterates, one per file.
        return Iterables.transform(files, bcpFileInfo -> new LoadSingleFileRunnable(bcpFileInfo));
      default:
        throw new UnsupportedOperationException("Do not know how to create runnables for database of type " + _dbType);
    }
  }

  /**
   * Waits on the futures in submission order and collects every failure instead of stopping at the
   * first. A task's RuntimeException arrives wrapped in an ExecutionException.
   */
  private static List<Throwable> getErrorsOnCompletion(List<Future<?>> futures) {
    List<Throwable> errors = new ArrayList<>();
    for (Future<?> future : futures) {
      try {
        future.get();
      } catch (InterruptedException | ExecutionException e) {
        errors.add(e);
      }
    }
    return errors;
  }

  /**
   * The first error is the first in submission order, so it belongs to the table that sorts
   * earliest, not necessarily to the failure that happened first in time.
   */
  private static void handleLoadErrors(List<Throwable> errors) {
    if (errors.size() > 0) {
      errors.forEach(Throwable::printStackTrace);

      Throwable firstError = errors.iterator().next();
      throw new RuntimeException(errors.size() + " Throwable(s) during bcp load, first was: " + firstError.getMessage(), firstError);
    }
  }

  /**
   * Scans the logs under the files directory after all tasks have finished. A null or empty result
   * means the load is accepted.
   */
  private void checkDirectoryForErrors() throws IOException {
    String workingDir = _bcpFilesDir.toPathString();
    String errors = BCPDebugUtil.debugFiles(workingDir);
    if (errors != null && errors.length() > 0) {
      throw new RuntimeException("Database errors detected during bcp load: " + errors);
    }
  }

  /**
   * Ensures the decompression directory for the given file exists and returns a TPath to a file that can be
   * imported, decompressed according to the file's extension. Files with an unknown extension are returned as is.
   *
   * @param compressedFile a TPath to a single file which could be compressed
   */
  private TPath getDecompressedFile(TPath compressedFile) {
    // The directory must exist before a provider extracts into it.
    TPath targetDir = getDecompressionDir(compressedFile);
    try {
      new TDirectory(_fileFactory, targetDir).ensureExists();
    } catch (TIoException e) {
      e.printStackTrace();
      throw new RuntimeException("Couldn't create dir: " + targetDir.toPathString(), e);
    }

    final String compressedFileName = compressedFile.toPathString();
    // Extension checks are case-sensitive and tried in this order, so a name ending in ".bz" in
    // lower case falls through and is imported as is.
    if (compressedFileName.endsWith(".txt")) {
      return new NullDecompressionProvider(compressedFile, targetDir, _fileSystem).extractDestinationFile();
    } else if (compressedFileName.endsWith(".BZ")) {
      return new BZipDecompressionProvider(compressedFile, targetDir, _fileSystem).extractDestinationFile();
    } else if (compressedFileName.endsWith(".7z")) {
      return new SevenZipDecompressionProvider(compressedFile, targetDir, _fileSystem).extractDestinationFile();
    } else if (compressedFileName.endsWith(".xz")) {
      return new XZDecompressionProvider(compressedFile, targetDir, _fileSystem).extractDestinationFile();
    }
    return compressedFile;
  }

  /**
   * For the given compressedFile, return the TPath to the directory it would or had decompressed to.
   */
  private TPath getDecompressionDir(TPath compressedFile) {
    // The name depends only on the file's last path element, with every dot replaced by an
    // underscore. For example, bcp_a.7z gives _targetDir/bcp_a_7z.
    return _targetDir.join(compressedFile.lastElementName().replaceAll("\\.", "_"));
  }

  /**
   * Get a TPath to the directory where BCP files will be decompressed. If the system property
   * <code>gw.dirpath.local</code> is set, this is a directory under that path. Otherwise, in a test run, it is a
   * directory under the webapp context temp dir, and else a directory under this instance's DBCommandBuilder's
   * target dir.
   */
  private TPath getTargetDir() {
    // When set, the local directory property takes precedence over both the test path and the
    // builder's path.
    String dbDirProperty = System.getProperty("gw.dirpath.local");
    if (!StringUtils.isEmpty(dbDirProperty)) {
      return TPath.parse(dbDirProperty).join("bcpload");
    }
    TPath initialPath;
    if (InitTab.isRunningTests()) {
      File dir = new File(ServletProperties.getWebappContextTempDir(), "testbcpload");
      initialPath = TPath.parse(dir.getAbsolutePath());
    } else {
      initialPath = _dbCommandBuilder.getTargetDir();
    }
    return initialPath.join("bcpload");
  }

  /**
   * Loads all given files with one combined command and makes no retries. The decompression
   * directory is derived from the first file only. An empty collection makes iterator().next()
   * throw NoSuchElementException.
   */
  protected void loadAllFilesAtOnce(Collection<BCPFileInfo> bcpFileInfos) throws IOException {
    String errors = "";
    long startTime = System.currentTimeMillis();
    BCPFileInfo file = bcpFileInfos.iterator().next();
    TPath unextractedBCPFile = TPath.parse(file.getFileName());
    TPath tmpDir = getDecompressionDir(unextractedBCPFile);
    System.out.println("loadOneBCPFile start: " + file.getFileName() + " thread " + Thread.currentThread().getName() + " at " + startTime);

    try {
      Throwable runCommandError = null;
      Throwable debugFileError = null;
      // The builder receives the directory rather than a decompressed file, since
      // getDecompressedFile is not called here.
      String batch = _dbCommandBuilder.getFileLoadAllCommands(bcpFileInfos, _bcpDataDesc, tmpDir, _fileSystem);
      final long finishBatchCreationTime = System.currentTimeMillis();
      try {
        runCommand(batch, null);
      } catch (Throwable t) {
        t.printStackTrace();
        runCommandError = t;
        // Only fatal errors end the method at once. Other failures are kept so that the load log
        // can be checked first.
        if (isFatalCommandError(t)) {
          throw new RuntimeException("Fatal throwable in runCommand: " + batch, t);
        }
        System.err.println("Recoverable exception occurred trying to runCommand: " + batch + " error was: " + t.getMessage());
        System.err.println(ExceptionUtil.getStackTrace(t));
      }

      try {
        errors = BCPDebugUtil.debugFile(file.getLoadLogFile());
        if (!StringUtils.isEmpty(errors) && isFatalCommandErrorString(errors)) {
          throw new RuntimeException("Fatal errors in debugFile: " + file.getLoadLogFile() + " errors: " + errors);
        }
      } catch (IOException e) {
        e.printStackTrace();
        System.err.println("IOException occurred trying to debugFile: " + file.getLoadLogFile() + " error was: " + e.getMessage());
        System.err.println(ExceptionUtil.getStackTrace(e));
        debugFileError = e;
      } catch (RuntimeException e) {
        e.printStackTrace();
        System.err.println("RuntimeException occurred trying to debugFile: " + file.getLoadLogFile() + " error was: " + e.getMessage());
        System.err.println(ExceptionUtil.getStackTrace(e));
        debugFileError = e;
      }

      // Errors from the log take precedence: when the log reports any, that exception is thrown
      // and the command failure is only kept in the printed trace.
      if (errors != null) {
        errors = errors.trim();
      }

      if (!StringUtils.isEmpty(errors)) {
        String errorString = "Errors detected during last try debugfile for: " + file.getLoadLogFile() + " errors: " + errors;
        System.err.println(errorString);
        throw new RuntimeException(errorString, debugFileError);
      } else if (runCommandError != null) {
        String entireLogFileContents = getEntireLogFileContents(file.getLoadLogFile());
        System.err.println("Log file contents:\n" + entireLogFileContents);
        throw new RuntimeException(runCommandError.getMessage() + " \n" + entireLogFileContents, runCommandError);
      }

      long endTime = System.currentTimeMillis();
      System.out.println("loadOneBCPFile loaded: " + file.getFileName() + " on thread " + Thread.currentThread().getName() + " at " + endTime + " took: " + (endTime - finishBatchCreationTime));
    } finally {
      // Only files directly inside tmpDir are deleted before the directory itself is removed.
      List<TPath> filesToDelete = _fileSystem.list(tmpDir).files();
      for (TPath fileToDelete : filesToDelete) {
        _fileSystem.deleteFile(fileToDelete);
      }
      _fileSystem.deleteDirectory(tmpDir);
    }
  }

  /**
   * Decompresses the given file if needed and runs the DB-specific load command for it, retrying up to
   * MAX_FILE_LOAD_TRIES times until the command output reports success. The decompression directory is
   * cleaned up after each try.
   */
  protected void loadOneBCPFile(BCPFileInfo file) throws IOException {
    // output stays null until a command returns, which keeps the loop condition true on the first
    // pass.
    String output = null;

    int tries = 0;
    String errors = "";
    long startTime = System.currentTimeMillis();
    System.out.println("loadOneBCPFile start: " + file.getFileName() + " thread " + Thread.currentThread().getName() + " at " + startTime);

    // tries is 1 during the first pass, so at most six passes run. The loop also ends once the
    // output contains "command succeeded". If no pass throws and no output ever contains that
    // text, the method returns normally after the sixth pass.
    while (tries++ < MAX_FILE_LOAD_TRIES &&
        (StringUtils.isEmpty(output) || !output.contains("command succeeded"))) {
      // Set up - determine if it needs to be decompressed, etc

      TPath unextractedBCPFile = TPath.parse(file.getFileName());
      // Decompression happens anew on every pass, because the finally block removes the
      // decompression directory at the end of each pass.
      TPath decompressedFilePath = getDecompressedFile(unextractedBCPFile);

      try {
        Throwable runCommandError = null;
        Throwable debugFileError = null;
        if (tries > 1) {
          System.out.println("loadOneBCPFile try #: " + tries + " to load: " + decompressedFilePath.toPathString());
          try {
            // Delays grow quadratically: passes 2 to 6 wait 4, 9, 16, 25 and 36 minutes, about 90
            // minutes in all. The product stays within int range, since 60000 × 36 is 2,160,000.
            Thread.sleep(60000 * tries * tries);//sleeps tries squared minutes before each retry
          } catch (InterruptedException e) {
            //woke up not normally after a sleep for the appropriate timeout
          }
        }
        // Built after the sleep, so each retry gets freshly generated commands for the freshly
        // decompressed file.
        String batch = _dbCommandBuilder.getFileLoadCommands(file, _bcpDataDesc, decompressedFilePath, _fileSystem);
        final long finishBatchCreationTime = System.currentTimeMillis();
        try {
          output = runCommand(batch, null);
        } catch (Throwable t) {
          t.printStackTrace();
          runCommandError = t;
          if (isFatalCommandError(t)) {
            throw new RuntimeException("Fatal throwable in runCommand: " + batch, t);
          }
          System.err.println("Recoverable exception occurred trying to runCommand: " + batch + " error was: " + t.getMessage());
          System.err.println(ExceptionUtil.getStackTrace(t));
          // continue still runs the finally block, so the directory is cleaned before the next
          // pass. On the last pass control falls through, so that the log is checked and the
          // failure is reported.
          if (tries < MAX_FILE_LOAD_TRIES) {
            continue;
          }
        }

        try {
          errors = BCPDebugUtil.debugFile(file.getLoadLogFile());
          if (!StringUtils.isEmpty(errors) && isFatalCommandErrorString(errors)) {
            throw new RuntimeException("Fatal errors in debugFile: " + file.getLoadLogFile() + " errors: " + errors);
          }
        } catch (IOException e) {
          e.printStackTrace();
          System.err.println("IOException occurred trying to debugFile: " + file.getLoadLogFile() + " error was: " + e.getMessage());
          System.err.println(ExceptionUtil.getStackTrace(e));
          debugFileError = e;
          // A log that cannot be read counts as a retryable failure until the last pass.
          if (tries < MAX_FILE_LOAD_TRIES) {
            continue;
          }
        } catch (RuntimeException e) {
          e.printStackTrace();
          System.err.println("RuntimeException occurred trying to debugFile: " + file.getLoadLogFile() + " error was: " + e.getMessage());
          System.err.println(ExceptionUtil.getStackTrace(e));
          debugFileError = e;
          if (tries < MAX_FILE_LOAD_TRIES) {
            continue;
          }
        }

        if (errors != null) {
          errors = errors.trim();
        }

        // Any errors from the log throw immediately, even on an early pass, so the log errors end
        // the retries rather than start a new pass.
        if (!StringUtils.isEmpty(errors)) {
          String errorString = "Errors detected during last try debugfile for: " + file.getLoadLogFile() + " errors: " + errors;
          System.err.println(errorString);
          throw new RuntimeException(errorString, debugFileError);
        } else if (runCommandError != null) {
          String entireLogFileContents = getEntireLogFileContents(file.getLoadLogFile());
          System.err.println("Log file contents:\n" + entireLogFileContents);
          throw new RuntimeException(runCommandError.getMessage() + " \n" + entireLogFileContents, runCommandError);
        }

        long endTime = System.currentTimeMillis();
        System.out.println("loadOneBCPFile loaded: " + file.getFileName() + " on thread " + Thread.currentThread().getName() + " at " + endTime + " took: " + (endTime - finishBatchCreationTime));
      } finally {
        // Recomputed from the original path because decompressedFilePath may point at the file
        // itself rather than at the directory.
        TPath pathToCompressionDir = getDecompressionDir(unextractedBCPFile);
        List<TPath> filesToDelete = _fileSystem.list(pathToCompressionDir).files();
        for (TPath fileToDelete : filesToDelete) {
          _fileSystem.deleteFile(fileToDelete);
        }
        _fileSystem.deleteDirectory(pathToCompressionDir);
      }
    }
  }

  /**
   * Checks whether an error thrown while running a load command is fatal.
   *
   * @param t Throwable raised while running the load command
   * @return return true if the command error has been detected as fatal and bcp load should not continue from here
   */
  private boolean isFatalCommandError(final Throwable t) {
    t.printStackTrace();
    System.out.flush();
    // A null message counts as non-fatal, so the error is only logged and the load may retry.
    return t.getMessage() != null && t.getMessage().contains("NativeError = 2627");//DB Unique Key constraint violation
  }

  /**
   * Prints the errors read from the bcp log file. No such errors are currently treated as fatal.
   *
   * @param errors String from the bcp logfile for a particular table/file instance
   * @return always false
   */
  private boolean isFatalCommandErrorString(final String errors) {
    // Only prints the errors; the result is fixed, so log errors are never treated as fatal here.
    if (!StringUtils.isEmpty(errors)) {
      System.out.println(errors);
    }
    System.out.flush();
    return false;
  }

  /**
   * Despite the name, this depends only on _loadSeed: the builder turns the max keys script into a
   * batch, which is run in the files directory.
   */
  private void setMaxKeysIfStagingOrNot() throws IOException {
    if (!(_loadSeed)) {
      String workingDir = _bcpFilesDir.toPathString();
      final String maxKeysBatch = _dbCommandBuilder.createMaxKeysBatch(TPath.parse(getSetMaxKeysFile().toPathString()), _fileFactory);
      System.out.println("Run maxkeys sql via: " + maxKeysBatch);
      runCommand(maxKeysBatch, workingDir);
      System.out.println("Finished maxkeys sql");
    }
    System.out.println("Finished BCPLoad.execute");
  }

  private String getEntireLogFileContents(String logFile) throws IOException {
    return " \nEntire log file at " + logFile + " follows:\n" + FileUtil.readFile(logFile);
  }

  /**
   * Writes scriptFileContents to bcp_set_<taskInfo>.sql in the scripts directory, replacing any
   * earlier copy, and runs it there. For example, taskInfo "foo" gives bcp_set_foo.sql. Returns
   * the raw command output, even when it lacks the success marker.
   */
  public String runPostLoadTask(String taskInfo, String scriptFileContents) {
    System.out.println("Start BCPLoad." + taskInfo);
    try {
      TPath filePath = _bcpScriptsDir.join("bcp_set_" + taskInfo + ".sql");
      File file = _fileSystem.toJavaFile(filePath);
      FileUtil.write(file, scriptFileContents);
      String sqlBatch = _dbCommandBuilder.getSQLBatchCommand(filePath.toPathString());
      String result = runCommand(sqlBatch, _bcpScriptsDir.toPathString());
      System.out.println("Finished BCPLoad." + taskInfo + " with result: " + result);
      return result;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("runSqlCommand failed due to: " + e.getMessage(), e);
    }
  }

  /**
   * Enables constraints after the load is complete on this directory.
   */
  public void reEnableConstraints() throws IOException {
    // Runs the enable-constraints script and then checks its spool file. Only a null result from
    // debugFile counts as clean, so an empty string still leads to the exception, as does any
    // RuntimeException from the command.
    String enableConstraintsCommand = _dbCommandBuilder.getSQLBatchCommand(getEnableConstraintsFile().toPathString());
    RuntimeException exc = null;
    try {
      runCommand(enableConstraintsCommand, _bcpScriptsDir.toPathString());
    } catch (RuntimeException e) {
      exc = e;
    }
    // Read even when the command threw, so that the spool file's errors can be added to the
    // message.
    final String errors = BCPDebugUtil.debugFile(BCPSupport.BCP_CONSTRAINTS_SPOOLFILE);
    if (exc == null && errors == null) {
      return;
    }
    System.out.println("Constraints spoolfile:\n" + FileUtil.readFile(BCPSupport.BCP_CONSTRAINTS_SPOOLFILE));
    String message = "Re-enable constraints failed";
    if (errors != null) {
      message += errors;
    }
    throw new RuntimeException(message);
  }

  public void reEnableConstraints2() throws IOException {
    // Same flow as reEnableConstraints, but with the second script and its own spool file.
    String enableConstraintsCommand = _dbCommandBuilder.getSQLBatchCommand(getEnableConstraintsFile2().toPathString());
    RuntimeException exc = null;
    try {
      runCommand(enableConstraintsCommand, _bcpScriptsDir.toPathString());
    } catch (RuntimeException e) {
      exc = e;
    }
    final String errors = BCPDebugUtil.debugFile(BCPSupport.BCP_CONSTRAINTS_SPOOLFILE2);
    if (exc == null && errors == null) {
      return;
    }
    System.out.println("Constraints spoolfile:\n" + FileUtil.readFile(BCPSupport.BCP_CONSTRAINTS_SPOOLFILE2));
    String message = "Re-enable constraints failed";
    if (errors != null) {
      message += errors;
    }
    throw new RuntimeException(message);
  }

  /**
   * Updates the maxkeys now that a load is complete on this directory.
   */
  public void updateMaxKeys() throws IOException {
    // Unlike setMaxKeysIfStagingOrNot, this runs the script directly through getSQLBatchCommand,
    // in the scripts directory, and regardless of _loadSeed.
    String updateMaxKeysCommand = _dbCommandBuilder.getSQLBatchCommand(getSetMaxKeysFile().toPathString());
    runCommand(updateMaxKeysCommand, _bcpScriptsDir.toPathString());
  }

  private void markSpatialIndexesUnusable() throws IOException {
    // Runs only in the test harness. An empty batch from the builder means there is nothing to
    // mark, so no command is run.
    if(InitTab.isRunningTestsInHarness()) {
      String workingDir = _bcpFilesDir.toPathString();
      final String unusableSpatialIndexesScript = _dbCommandBuilder.createUnusableSpatialIndexBatch(TPath.parse(_bcpScriptsDir.join("bcp_disable_spatialindex.sql").toPathString()), _fileFactory);
      if (!unusableSpatialIndexesScript.isEmpty()) {
        System.out.println("Marking Spatial Indexes unusable via: " + unusableSpatialIndexesScript);
        runCommand(unusableSpatialIndexesScript, workingDir);
        System.out.println("Finished marking SpatialPoint indexes unusable sql");
      }
    }
  }

  /**
   * Counterpart of markSpatialIndexesUnusable, run after loading and the error scan.
   */
  private void rebuildSpatialIndexes() throws IOException {
    if(InitTab.isRunningTestsInHarness()) {
      String workingDir = _bcpFilesDir.toPathString();
      final String rebuildSpatialIndexesScript = _dbCommandBuilder.createRebuildSpatialIndexBatch(TPath.parse(_bcpScriptsDir.join("bcp_rebuild_spatialindex.sql").toPathString()), _fileFactory);
      if (!rebuildSpatialIndexesScript.isEmpty()) {
        System.out.println("Re-building Spatial Indexes after the BCP files are loaded....");
        runCommand(rebuildSpatialIndexesScript, workingDir);
        System.out.println("Finished re-building SpatialPoint indexes sql");
      }
    }
  }

  /**
   * Success is judged only by the "command succeeded" text in the output. A missing marker is
   * logged but not thrown, and loadOneBCPFile relies on the returned output to decide whether to
   * retry. A null workingDir is passed on to the builder's executor.
   */
  private String runCommand(String command, @Nullable String workingDir) throws IOException {
    String output = _dbCommandBuilder.getExecutor(command, workingDir).executeCommand().finish();
    if (!output.contains("command succeeded")) {
      System.out.println("Did not detect 'command succeeded' in output of command:\n" + command + "\noutput follows:\n" + output + "\nend of output\n");
    }
    return output;
  }

  private TPath getSetMaxKeysFile() {
    return _bcpScriptsDir.join(SETMAXKEYS_FILENAME);
  }

  private TPath getEnableConstraintsFile() {
    return _bcpScriptsDir.join(ENABLECONSTRAINTS_FILENAME);
  }

  private TPath getEnableConstraintsFile2() {
    return _bcpScriptsDir.join(ENABLECONSTRAINTS_FILENAME2);
  }

  public TPath getBcpFilesDir() {
    return _bcpFilesDir;
  }

  /**
   * Orders tables by file count, descending, and breaks ties by total bytes, descending. For
   * example, A with 3 files and 10 MB, B with 3 files and 50 MB, and C with 1 file and 900 MB sort
   * as B, A, C.
   */
  private static class TableSizeComparator implements Comparator<Map.Entry<String, Collection<BCPFileInfo>>> {
    private final Map<String, Long> _totalSizeByTable;

    public TableSizeComparator(Map<String, Long> totalSizeByTable) {
      _totalSizeByTable = totalSizeByTable;
    }

    @Override
    public int compare(Map.Entry<String, Collection<BCPFileInfo>> o1, Map.Entry<String, Collection<BCPFileInfo>> o2) {
      int countComparison = Integer.valueOf(o2.getValue().size()).compareTo(o1.getValue().size());
      if (countComparison != 0) {
        return countComparison;
      }
      // getTotalTableSizes computed an entry for every table in the same map, so both lookups find
      // a value.
      return _totalSizeByTable.get(o2.getKey()).compareTo(_totalSizeByTable.get(o1.getKey()));
    }
  }

  /**
   * Loads one table's files in sequence on a single pool thread. The first failing file stops the
   * rest of that table.
   */
  private class LoadTableFileByFileRunnable implements Runnable {
    private final Collection<BCPFileInfo> _bcpFileInfos;

    public LoadTableFileByFileRunnable(Collection<BCPFileInfo> bcpFileInfos) {
      _bcpFileInfos = bcpFileInfos;
    }

    @Override
    public void run() {
      try {
        for (BCPFileInfo bcpFileInfo : _bcpFileInfos) {
          loadOneBCPFile(bcpFileInfo);
        }
      } catch (IOException e) {
        // Converted so that the failure reaches the Future and is reported through
        // ExecutionException.
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }

  /**
   * One task per file, used for SQL Server so that files of the same table can load on different
   * threads.
   */
  private class LoadSingleFileRunnable implements Runnable {
    private final BCPFileInfo _bcpFileInfo;

    public LoadSingleFileRunnable(BCPFileInfo bcpFileInfo) {
      _bcpFileInfo = bcpFileInfo;
    }

    @Override
    public void run() {
      try {
        loadOneBCPFile(_bcpFileInfo);
      } catch (IOException e) {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    }
  }
}
