/*
 * Hooks into server runlevel changes to reset the database and then save it as a compressed
 * upgrade backup. replaceDependencies stores the test, flags an upgrade run and registers this
 * object as a runlevel callback. After entering NODAEMONS, leftover document contents are cleaned.
 * After entering SHUTDOWN, the database is recreated unless the test is marked Upgrade. Before
 * leaving SHUTDOWN, the backup folder is rebuilt and filled with archived documents, document
 * contents, a database backup and a db-info file, then compressed with 7-Zip and copied under
 * "/local". In-place upgrade tests skip the cleaning and the backup.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.metadata.internal.properties2.MetadataPropertiesImpl;
import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.domain.archiving.ArchivingTestSupport;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.GosuPluginContainer;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.testharness.DBUpgradeHandler;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.db.DBResetTool;
import com.elnovio.util.BuildProperties;

import gw.api.system.server.Runlevel;
import gw.api.util.ArrayUtil;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.pl.util.PlatformUtil;
import gw.testharness.CreateDatabaseForUpgradeTesting;
import gw.testharness.OverrideReleaseInfoForUpgradeTesting;
import gw.testharness.TestBase;
import gw.testharness.Upgrade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class CreateDatabaseForUpgradeTestingTagHandler implements EnvironmentTagHandler, InitTabCallback, ImInUrConfig {

  static final String DOCUMENT_CONTENTS_DIRECTORY = "documents";
  private static final String LOCAL_PATH = "/local";
  /**
   * Set in replaceDependencies; every callback reads it, so they only work after that call.
   */
  protected TestBase _test = null;

  @Override
  public void replaceDependencies(TestBase test) {
    // Throws only when all three hold: in harness, not an in-place upgrade test, and inside a
    // suite.
    if (InitTab.isRunningTestsInHarness() &&
        !BackupRestoreForUpgradeTestUtil.isInPlaceUpgradeTesting(test) &&
        InitTab.isRunningTestsInSuite()) {
      throw new IllegalStateException("Did not expect to run in harness and in a suite. Are you sure you want to do this?");
    }

    MetadataPropertiesImpl.init();

    _test = test;

    // Set up for database upgrade
    DBUpgradeHandler.getInstance().setIsRunningUpgradeTest(true);

    // register for runlevel callbacks so the database is backed up on shutdown
    InitTab.addCallback(this);
  }

  @Override
  public void restoreDependencies(TestBase test) {
    // Deregisters first so no runlevel callback fires with this test after restore.
    InitTab.removeCallback(this);
    MetadataPropertiesImpl.init();
  }

  @Override
  public void beforeEnterRunlevel(Runlevel runlevel) {
  }

  @Override
  public void afterEnterRunlevel(Runlevel runlevel) {
    if (Runlevel.NODAEMONS.equals(runlevel)) {
      if (!BackupRestoreForUpgradeTestUtil.isInPlaceUpgradeTesting(_test)) {
        cleanDocumentContents();
      }
    } else if (Runlevel.SHUTDOWN.equals(runlevel)) {
      recreateDatabase();
    }
  }

  @Override
  public void beforeLeaveRunlevel(Runlevel runlevel) {
    if (Runlevel.SHUTDOWN.equals(runlevel)) {
      backupData();
    }
  }

  @Override
  public void afterLeaveRunlevel(Runlevel runlevel) {
  }

  // Initialize system to start test
  private void recreateDatabase() {
    if (!isUpgradeTest()) {
      recreateDatabaseImpl();
    }
  }

  // true only if this test is designated as an UPGRADE test.
  private boolean isUpgradeTest() {
    return TestingFrameworkUtil.getAnnotation(_test, Upgrade.class) != null;
  }

  public static void recreateDatabaseImpl() {
    DBResetTool.getDBResetTool().recreateDatabase();
    SuperUserIdentifierImpl.init();
  }


  // Backup database before setting up for Upgrade
  private void backupData() {
    // All steps run in order on one folder: it is emptied, filled, then compressed as a whole.
    if (!BackupRestoreForUpgradeTestUtil.isInPlaceUpgradeTesting(_test)) {
      File backupDir = prepareBackupDirectory();
      addArchivedDocuments();
      addDocumentContents();
      backupDatabase();
      File compressedFile = getCompressedFile();
      compressFile(backupDir, compressedFile);

      // Create a copy of the compressed file in /local.
      Path destPath = Paths.get(LOCAL_PATH, BackupRestoreForUpgradeTestUtil.getCompressedFilename(_test, getBackupNameFromAnnotation()));
      try {
        Files.copy(compressedFile.toPath(), destPath);
      } catch (IOException iox) {
        LoggerCategory.TEST.error("Failed to copy compressed backup file from " + compressedFile + " to " + destPath);
      }
      LoggerCategory.TEST.info("Local backup compressed to: " + compressedFile);
    } else {
      LoggerCategory.TEST.info("This is an in-place upgrade test; database was not backed up");
    }
  }


  private void addArchivedDocuments() {
    // Puts archived documents under an "archive" folder inside the backup directory.
    FileUtil.copyDirectory(new File(ArchivingTestSupport.DOCUMENTS_DIR_OVERRIDE), new File(getLocalBackupDir() + File.separator + "archive"));
  }

  static void cleanDocumentContents() {
    File pluginDocumentContentsDirectory = getPluginDocumentContentsDirectory();
    // Deletes only a directory that has entries; a missing or empty one is left alone.
    if (pluginDocumentContentsDirectory.isDirectory() && pluginDocumentContentsDirectory.list().length > 0) {
      FileUtil.deleteDirectoryRecursively(pluginDocumentContentsDirectory);
    }
  }

  private void addDocumentContents() {
    File pluginDocumentContentsDirectory = getPluginDocumentContentsDirectory();
    if (pluginDocumentContentsDirectory.isDirectory() && pluginDocumentContentsDirectory.list().length > 0) {
      FileUtil.copyDirectory(pluginDocumentContentsDirectory, new File(getLocalBackupDir() + File.separator + DOCUMENT_CONTENTS_DIRECTORY));
    }
  }

  static File getPluginDocumentContentsDirectory() {
    // Resolves the plugin's "documents.path" parameter against the plugin temp dir. Without the
    // plugin or the parameter it uses "files/documents", e.g. "<temp>/files/documents".
    String tempDir = GosuPluginContainer.instance().getTempDir();
    PluginDef documentContentSource = PLDependencies.getPluginConfig().getPluginDef("IDocumentContentSource");
    Map<String,String> params = documentContentSource != null ? documentContentSource.getParams() : null;
    String documentsPath = params != null ? params.get("documents.path") : null;
    if (documentsPath == null) {
      documentsPath = "files/documents";
    }
    return new File(tempDir, documentsPath);
  }

  private File prepareBackupDirectory() {
    String backupDirPath = getLocalBackupDir();
    File backupDir = new File(backupDirPath);
      // A plain file at this path is an error. An existing directory is wiped and recreated with
      // mkdir, since its parent exists; otherwise mkdirs builds the whole path.
      if (backupDir.exists()) {
        // delete this folder and its children
        if (!backupDir.isDirectory()) {
          throw new RuntimeException("Backup directory exists and isn't a directory: " + backupDirPath);
        }
        FileUtil.deleteDirectoryRecursively(backupDir);
        backupDir.mkdir(); // re-create
      } else {
        backupDir.mkdirs(); // create full path
      }

    // Opens the folder to all users on Linux. The database writes its backup through the remote
    // path, which must reach this same folder. A chmod failure is only printed.
    if (PlatformUtil.isLinux()) {
      try {
        CmdLineUtil.execCmdLine(new String[]{"chmod", "777", backupDirPath});
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return backupDir;
  }

  protected final void backupDatabase() {

    // The tool gets both views of one folder: the local path and the path as the database sees it.
    DBResetTool resetTool = DBResetTool.getDBResetTool(getLocalBackupDir(), getRemoteBackupDir());

    String backupFileBasename = backupDatabase(resetTool);

    String localBackupFilename = resetTool.getBackupFilename(backupFileBasename);
    LoggerCategory.TEST.info("Local backup: " + localBackupFilename);

    File localBackupFile = new File(localBackupFilename);
    // A missing file here means the database wrote somewhere the local path does not reach.
    if (!localBackupFile.exists()) {
      throw new RuntimeException("Local backup file not found (" + localBackupFilename + "); " +
          "maybe the these two paths do not point to the same location: " + getLocalBackupDir() + " and " + getRemoteBackupDir());
    }

    // Writes "<basename>_dbinfo.txt" next to the backup.
    saveDBInfoInFile(resetTool, backupFileBasename);
  }

  /*
   * Backs up the database and returns the base name of the backup file actually written.
   */
  private String backupDatabase(DBResetTool resetTool) {
    String backupFileBasename = BackupRestoreForUpgradeTestUtil.getBackupFileBasename(_test, getBackupNameFromAnnotation());
    LoggerCategory.TEST.info("Backing up. Dir = " + getRemoteBackupDir() + "; backupFileBasename = " + backupFileBasename);
    String backupFileName = resetTool.backupDatabase(backupFileBasename);
    // With no file name from the tool, the requested name is used as is.
    if (backupFileName == null) {
      return backupFileBasename;
    } else {
      // Cuts from the last occurrence of the requested name to the last dot; e.g.
      // "/b/MyDb_h2_1.bak" with name "MyDb_h2" gives "MyDb_h2_1".
      int startIndex = backupFileName.lastIndexOf(backupFileBasename);
      int endIndex = backupFileName.lastIndexOf(".");
      return backupFileName.substring(startIndex, endIndex);
    }
  }

  private void saveDBInfoInFile(DBResetTool resetTool, String backupFileBasename) {
    try {
      String dbFile = backupFileBasename + BackupRestoreForUpgradeTestUtil.DBINFO_SUFFIX;

      // The writer is closed by try-with-resources. Any IOException becomes a RuntimeException and
      // stops the backup.
      try (BufferedWriter fileWriter = new BufferedWriter(FileUtil.getFileWriter(new File(getLocalBackupDir(), dbFile)))) {
        fileWriter.write(resetTool.getDBSpecificInfoForBackupRestore());
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private File getCompressedFile() {
    File file;
    // In the harness, the archive goes to the test results dir under the bare basename with no
    // ".7z". Otherwise it goes to "<root>/dbbackups/<name>.7z", or, with
    // OverrideReleaseInfoForUpgradeTesting, to the workspace path for that release and version.
    if (InitTab.isRunningTestsInHarness()) {
      file = new File(_test.getTestResultsDir(), BackupRestoreForUpgradeTestUtil.getBackupFileBasename(_test, getBackupNameFromAnnotation()));
    } else {
      OverrideReleaseInfoForUpgradeTesting override = TestingFrameworkUtil.getAnnotation(_test, OverrideReleaseInfoForUpgradeTesting.class);
      if (override == null) {
        String dir = BuildProperties.getRootDir().getAbsolutePath() + File.separator + BackupRestoreForUpgradeTestUtil.BACKUP_SUBDIR;
        file = new File(dir, BackupRestoreForUpgradeTestUtil.getCompressedFilename(_test, getBackupNameFromAnnotation()));
      } else {
        file = BackupRestoreForUpgradeTestUtil.getLocalLocation(_test, override.releaseName(), override.releaseVersion(), getBackupNameFromAnnotation());
      }
    }

    LoggerCategory.TEST.info("p4 location: " + file);
    return file;
  }

  private void compressFile(File localBackupFile, File compressedFile) {
    try {
      // Deleted first because the 7-Zip "a" command adds to an existing archive rather than
      // replacing it. "-y" answers prompts and "-mx=1" picks the fastest compression.
      compressedFile.delete();
      String[] command = { BackupRestoreForUpgradeTestUtil.get7ZipExecutable(), "a", "-y" ,compressedFile.getAbsolutePath(), localBackupFile.getAbsolutePath(), "-mx=1" };
      LoggerCategory.TEST.info("Compressing: " + ArrayUtil.toString(command));

      String output = CmdLineUtil.execCmdLine(command);
      // Success is judged only by the "Everything is Ok" line in the tool output.
      if (!output.contains("Everything is Ok")) {
        throw new RuntimeException("Compression failed:\n" + output);
      }

    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Get the local backup location for a particular test, based on the annotation.
   */
  protected final String getLocalBackupDir() {
    return BackupRestoreForUpgradeTestUtil.getDirAsSeenLocally(_test, getBackupNameFromAnnotation());
  }

  /**
   * Get the backup location as seen by the database for a particular test, based on the annotation.
   */
  protected final String getRemoteBackupDir() {
    return BackupRestoreForUpgradeTestUtil.getDirAsSeenByDB(_test, getBackupNameFromAnnotation());
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }


  protected String getBackupNameFromAnnotation() {
    // An empty databaseName makes the backup name fall back to the test class name.
    return getCreateDatabaseForUpgradeTestingAnnotation().databaseName();
  }

  private CreateDatabaseForUpgradeTesting getCreateDatabaseForUpgradeTestingAnnotation() {
    return TestingFrameworkUtil.getAnnotation(_test, CreateDatabaseForUpgradeTesting.class);
  }

  @Override
  public int compareTo(InitTabCallback o) {
    // Ranks this callback above any UpgradeTagHandlerBase and equal to all others. Where callbacks
    // are sorted ascending, it comes after those handlers.
    if (o instanceof UpgradeTagHandlerBase) {
      return 1;
    } else {
      return 0;
    }
  }

}
