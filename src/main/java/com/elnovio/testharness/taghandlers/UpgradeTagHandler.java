/*
 * Restores a database backup for an upgrade test and then checks the result of the upgrade. When
 * the base class sees the server enter SHUTDOWN, restoreBackup takes these steps in order: it
 * finds the compressed backup (a local copy or an HTTP download), extracts it with 7-Zip into the
 * local backup directory, and may upload it to the database host. It then recreates the database,
 * restores into it, and copies archived documents and document contents from the extracted folder.
 * Before each test method, beforeMethod fails the test if startup stopped short of NODAEMONS, and
 * it runs the upgrade verifier once per handler. Every path comes from the test's Upgrade
 * annotation through the getters at the end.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.domain.archiving.ArchivingTestSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.upgrade.UpgradeTestingVerifier;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.buildserver.BuildServerDetector;
import com.elnovio.testharness.buildserver.BuildServerType;
import com.elnovio.testharness.db.DBResetTool;

import gw.api.system.server.Runlevel;
import gw.api.util.ArrayUtil;
import gw.entity.IEntityType;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.pl.util.PlatformUtil;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;
import gw.testharness.Upgrade;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cotta.TFileFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.Assert;

public class UpgradeTagHandler extends UpgradeTagHandlerBase {
  /**
   * Base URL that grabFileFromPerforce puts in front of the path returned by getFileLocation().
   */
  private static final String P4_WEB_HTTP_PREFIX = "https://perforce.vendor.example/downloads";
  /**
   * Once set it stays true, so verifyUpgrade runs at most once per handler instance, on the first
   * method that finds the server at NODAEMONS or later.
   */
  private boolean _upgradeVerified = false;

  public UpgradeTagHandler() {
  }

  /**
   * Builds a reset tool for the local and database-visible backup directories, recreates the
   * database, then reinitialises the super user identifier, as doRestore does after its own
   * recreate.
   */
  protected void recreateDatabase() {
    final DBResetTool resetTool = DBResetTool.getDBResetTool(getLocalBackupDir(), getRemoteBackupDir());
    resetTool.recreateDatabase();
    SuperUserIdentifierImpl.init();
  }

  protected void restoreBackup() {
    // In-place upgrade testing skips the whole restore and leaves the database as it is.
    if (BackupRestoreForUpgradeTestUtil.isInPlaceUpgradeTesting(_test)) {
      return;
    }

    // The order matters: the file must be found before extraction, and verifyBackupDir confirms
    // that extraction produced the directory that the upload, the restore and both document copies
    // read from.
    File compressedFile = findFile();
    decompressFile(compressedFile);
    verifyBackupDir();
    // The backup is pushed to the database host first only on TeamCity with SQL Server on Linux,
    // and not for AWS RDS; getRemoteBackupDir uses the same first three conditions to pick the
    // path the database reads.
    if (BuildServerDetector.getBuildServerType() == BuildServerType.TeamCity && DBType.getCurrentType().isSQLServer() && PlatformUtil.isLinux() && ! DBType.getCurrentType().isAwsRdsDatabase()) {
      uploadBackupToSQLServerDBContainer();
    }
    doRestore();
    // Document copying runs after the restore and reads from the same extracted backup directory.
    addArchivedDocuments();
    addDocumentContents();
  }

  // Copy archived documents from the backup to the location where tests expect to find them
  private void addArchivedDocuments() {
    final File archiveSubdir = new File(getLocalBackupDir() + File.separator + "archive");
    // Skipped when the backup has no archive folder, in which case nothing is copied.
    if (archiveSubdir.exists()) {
      FileUtil.copyDirectory(archiveSubdir, new File(ArchivingTestSupport.DOCUMENTS_DIR_OVERRIDE));
    }
  }

  // copy /documents files to the main document content directory
  private void addDocumentContents() {
    final File restoreDocumentContentsDir = new File(getLocalBackupDir() + File.separator + "documents");
    // Existing document contents are wiped only when the backup carries a documents folder, so a
    // backup without one leaves the current contents untouched.
    if (restoreDocumentContentsDir.exists()) {
      CreateDatabaseForUpgradeTestingTagHandler.cleanDocumentContents();

      File pluginDocumentContentsDirectory = CreateDatabaseForUpgradeTestingTagHandler.getPluginDocumentContentsDirectory();
      FileUtil.copyDirectory(restoreDocumentContentsDir, pluginDocumentContentsDirectory);
    }
  }

  @Override
  public void beforeMethod(TestBase test) throws Exception {
    // The annotation is read straight from the test class, and a missing annotation counts the
    // same as NODAEMONS.
    final RunLevel runLevel = test.getClass().getAnnotation(RunLevel.class);
    boolean expectedNoDaemons = (runLevel == null || runLevel.value() == Runlevel.NODAEMONS);
    if (expectedNoDaemons) {
      // A server still below NODAEMONS here means startup did not finish.
      if (InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS)) {
        Assert.fail("Server startup did not reach NODAEMONS; upgrade may have failed");
      }
    }
    // Tests at earlier runlevels skip the failure check above, and they are not verified until
    // some method runs with the server at NODAEMONS or later.
    if (!_upgradeVerified && !InitTab.getInstance().getRunLevel().isEarlier(Runlevel.NODAEMONS)) {
      _upgradeVerified = true;
      getUpgradeTestingVerifier().verifyUpgrade(test, getEntitiesToExcludeWhenCheckingForValidPublicIDs(), shouldRunConsistencyCheckAfterUpgrade());
    }
  }

  @Override
  public void afterMethod(TestBase test, Throwable possibleException) {
    super.afterMethod(test, possibleException);
    final RunLevel runlevel = TestingFrameworkUtil.getAnnotation(test, RunLevel.class);
    // For tests annotated below NODAEMONS, a database left half started (starting but not started)
    // is stopped; any exception from stop is wrapped in a RuntimeException.
    if (runlevel != null && runlevel.value().isEarlier(Runlevel.NODAEMONS)) {
      if (DatabaseDependencies.getDatabase().isStarting() && !DatabaseDependencies.getDatabase().isStarted()) {
        try {
          DatabaseDependencies.getDatabase().stop();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * Empty by default; subclasses return the entity types the verifier should skip when it checks
   * public IDs.
   */
  protected Set<IEntityType> getEntitiesToExcludeWhenCheckingForValidPublicIDs() {
    return new HashSet<IEntityType>();
  }

  private UpgradeTestingVerifier getUpgradeTestingVerifier() {
    try {
      // The verifier is loaded by name through reflection and a new instance is made on each call,
      // which needs an accessible no-argument constructor; any loading or construction failure
      // becomes a RuntimeException.
      final Class<?> clazz = Class.forName("com.elnovio.pl.system.database.upgrade.UpgradeTestUtil");
      return (UpgradeTestingVerifier) clazz.newInstance();
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
      throw new RuntimeException(e);
    }
  }

  private File findFile() {
    // by default, a running test in the TestHarness should download a fresh file from perforce
    if (InitTab.isRunningTestsInHarness()) {
      return grabFileFromPerforce();
    }
    // Outside the harness, a copy downloaded earlier is reused when present; otherwise the file is
    // downloaded.
    final File localLocation = getLocalLocation();
    LoggerCategory.TEST.info("Using backup if available: " + localLocation.getPath());
    if (localLocation.exists()) {
      return localLocation;
    } else {
      return grabFileFromPerforce();
    }
  }

  /**
   * Every location helper passes the same four values from the Upgrade annotation: the test, the
   * release name, the release version and the backup name.
   */
  private File getLocalLocation() {
    return BackupRestoreForUpgradeTestUtil.getLocalLocation(
            _test,
            getReleaseNameFromAnnotation(),
            getReleaseVersionFromAnnotation(),
            getBackupNameFromAnnotation()
    );
  }

  private String getFileLocation() {
    return BackupRestoreForUpgradeTestUtil.getFileLocation(
            _test,
            getReleaseNameFromAnnotation(),
            getReleaseVersionFromAnnotation(),
            getBackupNameFromAnnotation()
    );
  }

  /**
   * Returns the intermediate file into which the upgrade backup file is downloaded.
   */
  private File getTemporaryFileForPerforceDownload() {
    // Placed directly in the root backup directory, the same root that decompressFile extracts
    // into.
    return new File(
            DBResetTool.getRootBackupDirAsSeenLocally(),
            BackupRestoreForUpgradeTestUtil.getCompressedFilename(_test, getBackupNameFromAnnotation())
    );
  }

  private File grabFileFromPerforce() {
    try {
      final String fileLocation = getFileLocation();
      final String url = P4_WEB_HTTP_PREFIX + fileLocation;

      HttpGet method = new HttpGet(url);
      LoggerCategory.TEST.info("Getting backup from Perforce at: " + fileLocation + "; URL: " + url);

      try {
        try (CloseableHttpResponse resp = HttpClients.createDefault().execute(method)) {
          // Any status other than 200 fails with the status code and the response body.
          if (resp.getStatusLine().getStatusCode() != 200) {
            throw new RuntimeException(
                    "Failed to get file from http://perforce.vendor.example. Response code: " + resp.getStatusLine().getStatusCode() + "; response:\n" + EntityUtils.toString(resp.getEntity()));
          } else {
            final InputStream stream = resp.getEntity().getContent();
            final File perforceLocalFile = getTemporaryFileForPerforceDownload();
            // An earlier download with the same name is deleted before the new one is written.
            perforceLocalFile.delete();
            try (FileOutputStream fos = new FileOutputStream(perforceLocalFile)) {
              StreamUtil.copy(stream, fos);
            }
            // A 200 status is not enough: the saved file is also read as text to catch a depot
            // reply saying the file does not exist.
            final String savedFileContents = TFileFactory.file(perforceLocalFile).load();
            // With (?s) the dots span newlines, so the pattern matches the whole content whenever
            // any line holds a //depot path followed by "no such file(s)", and group 1 is that
            // line. For content "x\n//depot/a.7z - no such file(s).\n", replaceAll("$1") yields
            // "//depot/a.7z - no such file(s)", which goes into the error message.
            final Pattern noSuchFilesRegex = Pattern.compile("(?s).*(//depot[^\n]* no such file\\(s\\)).*");
            final Matcher noSuchFilesRegexMatcher = noSuchFilesRegex.matcher(savedFileContents);
            if (noSuchFilesRegexMatcher.matches()) {
              throw new RuntimeException("Maybe there is no database backup setup for your configured database type (" + BackupRestoreForUpgradeTestUtil.getDBType() + ")?\n " + noSuchFilesRegexMatcher.replaceAll("$1"));
            }
            return perforceLocalFile;
          }
        }
      } finally {
        // The connection is released even when the status check or the copy throws, and any
        // IOException is rethrown unchecked.
        method.releaseConnection();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Upload database backup (SQL Server) to a container where restores occur.
   * Uploaded backup file is only used in TeamCity.
   * An http file server on the database host handles the upload.
   * Upload is done each time backup is restored.
   */
  private void uploadBackupToSQLServerDBContainer() {
    final DBResetTool dbResetTool = DBResetTool.getDBResetTool(getLocalBackupDir(), getRemoteBackupDir());

    final String databaseContainerHostname = dbResetTool.getDBInfo().getDBServer();
    // The database server name from the reset tool's DB info is the upload host, and the request
    // goes to port 8000 on it.
    final HttpPost httpPost = new HttpPost(String.format("http://%s:8000", databaseContainerHostname));

    final String backupFileBasename = BackupRestoreForUpgradeTestUtil.getBackupFileBasename(_test, getBackupNameFromAnnotation());
    final String backupFilenameClient = dbResetTool.getBackupFilename(backupFileBasename);
    LoggerCategory.TEST.info("Database backup upload - local file location: " + backupFilenameClient);
    final File file = new File(backupFilenameClient);
    final String backupFilenameServer = dbResetTool.getBackupFilenameServer(backupFileBasename);
    LoggerCategory.TEST.info("Database backup upload - remote file location: " + backupFilenameServer);

    final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    // The file is read from its client-side path, while the server-side path is sent as the
    // filename of the multipart part named "file".
    builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, backupFilenameServer);

    httpPost.setEntity(builder.build());
    LoggerCategory.TEST.info("Database backup upload request: " + httpPost.getRequestLine());

    // Status 200 returns the body, which is null when the response has no entity; any other status
    // throws with the code and the body.
    final ResponseHandler<String> responseHandler = response -> {
      final int responseCode = response.getStatusLine().getStatusCode();
      final HttpEntity entity = response.getEntity();
      final String body = entity != null ? EntityUtils.toString(entity) : null;
      if (responseCode == 200) {
        return body;
      } else {
        throw new RuntimeException(String.format("Database backup upload failed. Response code: %s\nResponse:\n%s", responseCode, body));
      }
    };

    // The client is closed by try-with-resources; an IOException is logged and rethrown unchecked.
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
      String responseBody =  httpClient.execute(httpPost, responseHandler);
      LoggerCategory.TEST.info("Database backup upload output: " + responseBody);
    } catch (IOException e) {
      LoggerCategory.TEST.error("Database backup upload failed: {}", e.getMessage());
      throw new UncheckedIOException(e);
    }
  }

  private void decompressFile(File compressedFile) {
    try {
      File backupDir = new File(getLocalBackupDir());
      // Any earlier extraction, or a plain file at that path, is removed so that files from an
      // older backup cannot mix with the new one.
      if (backupDir.exists()) {
        if (backupDir.isDirectory()) {
          FileUtil.deleteDirectoryRecursively(backupDir);
        } else {
          backupDir.delete();
        }
      }
      // Extraction targets the root backup directory, so the archive must contain the folder that
      // becomes getLocalBackupDir, which verifyBackupDir checks.
      final String rootBackupDir = DBResetTool.getRootBackupDirAsSeenLocally();
      // "x" extracts with full paths, "-y" answers yes to every prompt, and "-o" joined to the
      // path sets the output directory.
      String[] command = {
              BackupRestoreForUpgradeTestUtil.get7ZipExecutable(),
              "x",
              "-y",
              compressedFile.getAbsolutePath(),
              "-o" + rootBackupDir
      };
      LoggerCategory.TEST.info("Decompressing: " + ArrayUtil.toString(command));
      final String output = CmdLineUtil.execCmdLine(command);
      // Success is judged only by the "Everything is Ok" text in the tool output; on failure the
      // compressed file's content is added to the message.
      if (!output.contains("Everything is Ok")) {
        throw new RuntimeException("Decompression failed:\n" + output + "\nFile contents:\n" + FileUtil.getContent(compressedFile));
      }
      // On hosts other than Windows, the whole root backup directory, not just this backup, is
      // made readable, writable and executable by everyone.
      if (!PlatformUtil.isWindows()) {
        command = new String[]{
                "chmod", "-R", "777", rootBackupDir
        };
        String out = CmdLineUtil.execCmdLine(command);
        LoggerCategory.TEST.info("Changed permission:\n" + ArrayUtil.toString(command) + "\n" + out);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void verifyBackupDir() {
    File backupDir = new File(getLocalBackupDir());
    // Fails when extraction did not produce a directory at getLocalBackupDir, for example when the
    // archive's top folder has a different name.
    if (!backupDir.exists() || !backupDir.isDirectory()) {
      throw new RuntimeException("Either uncompressed backup does not exist or is not a directory: " + backupDir);
    }
  }

  private void doRestore() {
    final DBResetTool resetTool = DBResetTool.getDBResetTool(getLocalBackupDir(), getRemoteBackupDir());

    final StandardDatabase database = (StandardDatabase) DatabaseDependencies.getDatabase();
    final ConnectionPool connectionPool = database.getConnectionPool();
    // Any open pool is disconnected before the database is recreated underneath it.
    if (connectionPool != null) {
      connectionPool.disconnectFromDatabase();
    }

    resetTool.recreateDatabase();
    //reinitialize the PL property for super user ID
    SuperUserIdentifierImpl.init();


    // Pairs the backup's base filename with the same file location used for the download.
    DBResetTool.DbBackupInfo dbBackupInfo = new DBResetTool.DbBackupInfo(
            BackupRestoreForUpgradeTestUtil.getBackupFileBasename(_test, getBackupNameFromAnnotation()),
            getFileLocation()
    );
    // Null when the backup has no _dbinfo.txt file; the value is passed to restoreDatabase
    // unchanged.
    final String dbSpecificInfo = readDBSpecificInfo(dbBackupInfo.name());
    LoggerCategory.TEST.info("Restoring db from backup. Name = " + dbBackupInfo.name() + " with info = " + dbSpecificInfo);
    try {
      resetTool.restoreDatabase(dbBackupInfo, dbSpecificInfo);
    } catch (RuntimeException e) { // idea is to give better advice, but retain the underlying issue
      throw new RuntimeException("Restore failed. Perhaps you need to use -Dgw.dirpath.local and -Dgw.dirpath.db(https://wiki.vendor.example/display/RUN/Automating+Testing+of+Database+Upgrade+Triggers)", e);
    }
  }

  private String readDBSpecificInfo(String backupFileBasename) {
    try {
      // For base name "foo" the file is foo_dbinfo.txt in the local backup directory; only its
      // first line is used, and an empty or missing first line throws.
      String dbFile = backupFileBasename + "_dbinfo.txt";
      File file = new File(getLocalBackupDir(), dbFile);
      if (!file.exists()) {
        return null;
      }
      final BufferedReader reader = new BufferedReader(FileUtil.getFileReader(file));
      final String dbSpecificInfo = reader.readLine();
      if (StringUtils.isEmpty(dbSpecificInfo)) {
        throw new RuntimeException("No db-specific info for backup/restore found in: " + dbFile);
      }
      return dbSpecificInfo;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * Both directory helpers are final, so every step above agrees on where the extracted backup is:
   * the local path for file work, and the path as the database sees it for the restore.
   */
  protected final String getLocalBackupDir() {
    return BackupRestoreForUpgradeTestUtil.getDirAsSeenLocally(_test, getBackupNameFromAnnotation());
  }
  protected final String getRemoteBackupDir() {
    // On TeamCity with SQL Server on Linux, the database-side path is the one inside the SQL
    // Server container.
    if (BuildServerDetector.getBuildServerType() == BuildServerType.TeamCity && DBType.getCurrentType().isSQLServer() && PlatformUtil.isLinux()) {
      return BackupRestoreForUpgradeTestUtil.getDirAsSeenBySQLServerDBContainerInTC(_test, getBackupNameFromAnnotation());
    }

    return BackupRestoreForUpgradeTestUtil.getDirAsSeenByDB(_test, getBackupNameFromAnnotation());
  }

  /**
   * The annotation getters are not final; overriding one changes which backup every path helper
   * and the restore use.
   */
  protected String getReleaseNameFromAnnotation() {
    return getUpgradeAnnotation().releaseName();
  }

  protected int getReleaseVersionFromAnnotation() {
    return getUpgradeAnnotation().releaseVersion();
  }

  protected String getBackupNameFromAnnotation() {
    return getUpgradeAnnotation().backupName();
  }

  protected boolean shouldRunConsistencyCheckAfterUpgrade() {
    return getUpgradeAnnotation().runConsistencyCheckAfterUpgrade();
  }

  private Upgrade getUpgradeAnnotation() {
    // Depends on _test, which the base class sets in replaceDependencies.
    return TestingFrameworkUtil.getAnnotation(_test, Upgrade.class);
  }

  @Override
  public Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }
}
