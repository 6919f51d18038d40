/*
 * Drives a full performance data build in five ordered steps. It first saves the current database
 * into the "predatagen" shadow tables. It then writes seed BCP files for users and units and
 * replicates them by the configured count. Next it restores the database from that save point, and
 * finally bulk-loads the replicated files. Each database step switches the server to MAINTENANCE
 * runlevel and back through waitOnRunlevel. All file paths are computed from the root directory,
 * the unit count from the seed generator, the staging flag and the replication count.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.performance.bcp.BCPLoad;
import com.elnovio.pl.performance.bcp.BCPReplicate;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.connection.MicrosoftDBInfo;
import com.elnovio.pl.system.performance.api.IPerfDatagen;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.util.bcp.BCPSupport;
import com.elnovio.testharness.db.DBResetException;
import com.elnovio.testharness.db.DBResetTool;

import gw.api.webservice.exception.ServerStateException;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.api.webservice.systemTools.SystemRunlevel;
import gw.api.webservice.systemTools.SystemToolsImpl;
import gw.datatype.GWJdbcType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

import org.apache.commons.lang.StringUtils;

public class PerfDataGenerator {
  private final DatagenSeedGenerator _seedGenerator;
  private final TDirectory _rootDir;
  private final int _replicationCount;
  private final boolean _generateUsers;
  private final DBType _dbType;
  private final boolean _staging;
  private final String _compressionMethod;
  /**
   * One factory is shared by the root directory and every BCPReplicate, so all file access goes
   * through the same instance.
   */
  private final TFileFactory _fileFactory = new TFileFactory();

  public PerfDataGenerator(DatagenSeedGenerator datagenSeedGenerator, File rootDir,
      int replicationCount, boolean generateUsers, DBType dbType,
      boolean staging) {
    // Passes a null compression method through to the full constructor.
    this(datagenSeedGenerator, rootDir, replicationCount, generateUsers, dbType, staging, null);
  }
  
  public PerfDataGenerator(DatagenSeedGenerator datagenSeedGenerator, File rootDir,
      int replicationCount, boolean generateUsers, DBType dbType,
      boolean staging, String compressionMethod) {

    _seedGenerator = datagenSeedGenerator;
    _rootDir = new TDirectory(_fileFactory, TPath.parse(rootDir.getAbsolutePath()));
    _replicationCount = replicationCount;
    _generateUsers = generateUsers;
    _dbType = dbType;
    _staging = staging;
    _compressionMethod = compressionMethod;
  }


  public void generate() throws Exception {

    // Run a stub callback
    generate(new NullPerfDataGeneratorCallback());
  }

  /**
   * Runs the full generation, notifying the callback after each step.
   */
  public void generate(IPerfDataGeneratorCallback callback) throws Exception {
    // The save point is taken before any files are written. Restoring it later means the load in
    // the last step goes into the database as it stood before generation.
    saveDB();
    callback.dbSaved();

    generateBCPFiles();
    callback.bcpFilesGenerated();

    replicateBCPFiles();
    callback.bcpFilesReplicated();

    restoreDB();
    callback.dbRestored();

    loadBCPFiles();
    callback.bcpFilesLoaded();
  }

  /**
   * Generate the BCP files to the output directory <rootdir>/bcp/999999/n<units>
   */
  public void runDatagen() throws Exception {
    generateBCPFiles();
  }

  /**
   * Records the current runlevel, switches to MAINTENANCE for the shadow-table save, and then
   * returns to the recorded level.
   */
  private void saveDB() throws ServerStateException, DBResetException {
    // Save the current runlevel
    SystemToolsImpl sysTool = new SystemToolsImpl();
    SystemRunlevel startingRunLevel = sysTool.getRunlevel();
    waitOnRunlevel(SystemRunlevel.MAINTENANCE);

    // save point
    DBResetTool resetTool = DBResetTool.getDBResetTool();
    resetTool.saveDatabaseToShadowTables("predatagen");

    // Restore the run level
    waitOnRunlevel(startingRunLevel);
  }

  private void restoreDB() throws ServerStateException, DBResetException {
    // Save the current runlevel
    SystemToolsImpl sysTool = new SystemToolsImpl();
    SystemRunlevel startingRunLevel = sysTool.getRunlevel();
    // Mirrors saveDB: the restore runs at MAINTENANCE and uses the same "predatagen" name that
    // saveDB saved under.
    waitOnRunlevel(SystemRunlevel.MAINTENANCE);

    // Restore to the save point
    DBResetTool resetTool = DBResetTool.getDBResetTool();
    resetTool.restoreDatabaseFromShadowTables("predatagen");

    // Restore the run level
    waitOnRunlevel(startingRunLevel);
  }

  private void waitOnRunlevel(SystemRunlevel runlevel) {
    SystemToolsImpl sysTool = new SystemToolsImpl();

    // The runlevel is only set when it differs, so a caller already at the target level causes no
    // server call. A failed set is rethrown as a RuntimeException.
    if (!sysTool.getRunlevel().equals(runlevel)) {
      try {
        sysTool.setRunlevel(runlevel);
      } catch (ServerStateException e) {
        e.printStackTrace();
        throw new RuntimeException("ServerStateException while trying to set run level in PerfDataGenerator", e);
      }
    }
    // Setting the level does not mean it has taken effect, so this polls every 200 ms until the
    // reported runlevel matches, with no time limit.
    while (!sysTool.getRunlevel().equals(runlevel)) {
      // wait for the actual runlevel to change before we continue.
      try {
        Thread.sleep(200L);
      } catch (InterruptedException e) {
      }
    }

  }

  private void generateBCPFiles() throws TIoException {
    // Cleanup any old runs
    getBCPRootDir().deleteAll();
    TDirectory bcpOutputDir = getBCPOutputDir();

    // Generate the seed data files.
    _seedGenerator.generateSeedDatagen(bcpOutputDir.path(),
        Long.parseLong(IPerfDatagen.STARTING_USER_ID_DEFAULT), IPerfDatagen.STARTING_PRODUCT_ID_NUMBER, _staging, true);
  }

  private void replicateBCPFiles() throws Exception {
    // The users destination directory is resolved, and created, even when no users are generated.
    TDirectory bcpUsersSrcDir = getBCPUsersSrcDir();
    TDirectory bcpUsersDstDir = getBCPUsersDstDir();

    BCPReplicate bcpReplicate;

    if (_generateUsers) {
      // Replicate the users file
      bcpReplicate = new BCPReplicate(_fileFactory, bcpUsersSrcDir.toPath(), null, bcpUsersDstDir.toPath(), _dbType,
          _replicationCount, 1, Version.getAppCode(), _generateUsers, _compressionMethod);
      bcpReplicate.execute();
    }

    TDirectory bcpUnitsSrcDir = getBCPUnitsSrcDir();
    TDirectory bcpUnitsDstDir = getBCPUnitsDstDir();

    // Replicate the units file - and replicate the user ids as well, where the seed has users (a data set
    // without users writes no users files).
    TPath bcpUsersSeed = bcpUsersSrcDir.file("bcp_stats.txt").exists() ? bcpUsersSrcDir.toPath() : null;
    bcpReplicate = new BCPReplicate(_fileFactory, bcpUnitsSrcDir.toPath(), bcpUsersSeed, bcpUnitsDstDir.toPath(), _dbType,
        _replicationCount, 1, Version.getAppCode(), _generateUsers, _compressionMethod);
    bcpReplicate.execute();
  }

  private void loadBCPFiles() throws IOException {
    DBInfo dbInfo = getDBInfo();

    BCPLoad bcpUsersLoad = null;

    // Load the users
    int threadCount = 3;
    // Users are loaded before units.
    if (_generateUsers) {
      bcpUsersLoad = new BCPLoad(dbInfo, getBCPUsersDstDir().toPath().toPathString(), getBCPUsersSrcDir().toPath().toPathString(), Version.getAppCode(),
          threadCount, _staging, false);
      bcpUsersLoad.execute();
    }

    final BCPLoad bcpUnitsLoad = new BCPLoad(dbInfo, getBCPUnitsDstDir().toPath().toPathString(), getBCPUnitsSrcDir().toPath().toPathString(), Version.getAppCode(),
        threadCount, _staging, false);
    bcpUnitsLoad.execute();

    // Try to turn constraints back on
    if (BCPSupport.getInstance().requiresEnableConstraintsAfterLoad()) {
      if (null != bcpUsersLoad) {
        bcpUsersLoad.reEnableConstraints();
      }
      bcpUnitsLoad.reEnableConstraints();
    }

    // Max keys are updated after constraints, for users first and then units.
    if (null != bcpUsersLoad) {
      bcpUsersLoad.updateMaxKeys();
    }
    bcpUnitsLoad.updateMaxKeys();

    // Run the post-load scripts that null out clob and spatial point values
    String clobSqlScript = BCPSupport.getInstance().getNullClobSqlScript(Version.getAppCode());
    // Each post-load script runs only when the support returns a non-empty script for this
    // application. Both run through the units loader.
    if (!StringUtils.isEmpty(clobSqlScript)) {
      bcpUnitsLoad.runPostLoadTask("nullClob", clobSqlScript);
    }
    String spatialPointSqlScript = BCPSupport.getInstance().getNullSpatialPointSqlScript(Version.getAppCode());
    if (!StringUtils.isEmpty(spatialPointSqlScript)) {
      bcpUnitsLoad.runPostLoadTask("nullSpatialPoint", spatialPointSqlScript);
    }
  }

  /**
   * Only Oracle, SQL Server and PostgreSQL support BCP loading; any other database throws.
   */
  private DBInfo getDBInfo() {
    DBType dbType = DBType.getCurrentType();

    if (!dbType.isOracle() && !dbType.isSQLServer() && dbType != DBType.POSTGRESQL) {
      throw new UnsupportedOperationException("BCP load unsupported for DB type: " + dbType);
    }

    DBInfo dbInfo = DBInfo.getDBInfo();

    // On Microsoft SQL Server use the server name the server reports for itself.
    if (dbType.isSQLServer()) {
      // Asks SQL Server for its own ServerName property and stores the first column of the first
      // row as the DB server.
      List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR},"SELECT convert(varchar(100), SERVERPROPERTY('ServerName'))");
      String hostWithInstance = (String) rows.get(0)[0];
      ((MicrosoftDBInfo) dbInfo).setDBServer(hostWithInstance);
    }

    return dbInfo;
  }

  private TDirectory getBCPRootDir() throws TIoException {
    return _rootDir.dir("bcp").ensureExists();
  }

  private TDirectory getBCPOutputDir() throws TIoException {
    // For example, 100 units in staging mode give the directory "n100-staging" under bcp/999999.
    String outputDirName = "n" + _seedGenerator.getNumUnits();

    if (_staging) {
      outputDirName += "-staging";
    }
    return getBCPRootDir().dir("999999").dir(outputDirName).ensureExists();
  }

  private TDirectory getBCPUsersSrcDir() throws TIoException {
    return getBCPSrcDir("users");
  }

  private TDirectory getBCPUsersDstDir() throws TIoException {
    return getBCPDstDir("users");
  }

  private TDirectory getBCPUnitsSrcDir() throws TIoException {
    return getBCPSrcDir("units");
  }

  private TDirectory getBCPUnitsDstDir() throws TIoException {
    return getBCPDstDir("units");
  }

  private TDirectory getBCPSrcDir(String baseDirName) throws TIoException {
    return getBCPOutputDir().dir(baseDirName).ensureExists();
  }

  private TDirectory getBCPDstDir(String baseDirName) throws TIoException {
    // For example, with replication count 5 the units destination is "units_5" beside the "units"
    // source directory.
    return getBCPOutputDir().dir(baseDirName + "_" + _replicationCount).ensureExists();
  }
  
  /**
   * Moves to MAINTENANCE if needed, runs the data-model consistency checks, and prints each
   * result. If any result is returned, it throws before waitOnRunlevel restores the prior level.
   * With no errors, the prior level is restored.
   */
  public void runConsistencyChecks() {
  // Save the current runlevel
      SystemToolsImpl sysTool = new SystemToolsImpl();
      SystemRunlevel priorLevel = sysTool.getRunlevel();
      boolean changeRunLevel = !priorLevel.equals(SystemRunlevel.MAINTENANCE);
      if (changeRunLevel) {
        try {
          sysTool.setRunlevel(SystemRunlevel.MAINTENANCE);
        } catch (ServerStateException e) {
          e.printStackTrace();
          throw new RuntimeException("ServerStateException trying to set run level for consistency checks.", e);
        }
      }

   waitOnRunlevel(SystemRunlevel.MAINTENANCE);

   DBConsistencyCheckResult[] checkResults = DatabaseDependencies.getDatabase().getDataModel().checkDatabaseConsistency(false);
   for (DBConsistencyCheckResult checkResult : checkResults) {
     System.out.println("Consistency check error:\n" + checkResult.toString());
   }
   if (checkResults.length > 0) {
     throw new RuntimeException("Shouldn't have any consistency check errors.  See the log.");
   }

   // Restore the run level
   waitOnRunlevel(priorLevel);
  }
}
