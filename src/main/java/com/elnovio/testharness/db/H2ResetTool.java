/*
 * Resets, backs up and restores an H2 test database that is kept as files, by shutting it down and
 * deleting or copying its files on disk. Each backup is a directory in the client backup
 * directory, named with the backup name plus ".bkp". A backup copies each matching "<dbName>."
 * entry from the database's directory into that backup directory, and a restore deletes the
 * current files and then copies the entries back. Recreation drops the current files and every
 * backup whose name starts with the database name, then applies any configured collation. Backup
 * and restore accept only "file" connections and throw for other connection types. Shutdown goes
 * through the connection pool of the database held by DatabaseDependencies.
 */
package com.elnovio.testharness.db;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.config.DatabaseConfiguration;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.support.H2Support;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class H2ResetTool extends DBResetTool {

  /**
   * The suffix ends every backup directory name, and dropAllBackups uses it to recognise backups.
   */
  static final String BACKUP_SUFFIX = ".bkp";

  protected H2ResetTool(String backupDirClient, String backupDirServer) {
    super(backupDirClient, backupDirServer);
  }

  H2ResetTool(DBInfo dbInfo, String backupDirClient, String backupDirServer) {
    super(dbInfo, backupDirClient, backupDirServer);
  }

  @Override
  public void recreateDatabase() {
    LoggerCategory.TEST.info("Recreate database " + getDBInfo().getGivenDatabaseName() + "...");
    // The current database is shut down and its files are deleted before the collation is set, so
    // the SET statement runs against the new, empty file database.
    dropCurrentDB();
    dropAllBackups();
    setCollationForH2FileDb();
    LoggerCategory.TEST.info("Recreate database " + getDBInfo().getGivenDatabaseName() + "...done");
  }

  private void setCollationForH2FileDb() {
    // Collation is only set for file databases, and the lookup chain tolerates a missing
    // configuration or XML node. A null or empty collation is treated as the default, and nothing
    // is executed.
    if ("file".equals(getDBInfo().getDBPort())) {
      DatabaseConfiguration databaseConfiguration = DatabaseDependencies.getDatabaseConfiguration();
      DatabaseXMLNode databaseXMLNode = databaseConfiguration == null ? null : databaseConfiguration.getDatabaseXMLNode();
      String collation = databaseXMLNode == null ? null : databaseXMLNode.getCollation();
      if (collation != null && collation.compareTo("") != 0) {
        List<String> cmds = new ArrayList<String>();
        cmds.add("SET DATABASE COLLATION " + collation);
        // executeSQLStatements is inherited; a false result becomes an unchecked failure, so
        // recreation does not carry on with the wrong collation.
        if (!executeSQLStatements(cmds)) {
          throw new RuntimeException("Unable to set collation");
        }
        LoggerCategory.TEST.info("Non default collation found.  Set to " + collation);
      } else {
        LoggerCategory.TEST.info("Default collation used.");
      }
    }
  }

  @Override
  public String backupDatabase(String backupName) {
    try {
      LoggerCategory.TEST.info("H2: Clearing database");
      // The shutdown is asked for with gracefully set to true before the files are copied; restore
      // and recreate use false instead.
      shutdownDB(true);
      LoggerCategory.TEST.info("H2: Backup database");
      doBackup(backupName);
      LoggerCategory.TEST.info("H2: Backup done");
    } catch (IOException e) {
      // The root cause of the IOException is rethrown unchecked, so callers see the underlying
      // failure rather than a checked wrapper.
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
    // Always returns null; no backup identifier is produced for H2.
    return null;
  }

  @Override
  public void restoreDatabase(DbBackupInfo dbBackupInfo, boolean fromUpgradeBackup) {
    // The upgrade flag is ignored; both public overloads run the same file-based restore.
    restoreDatabase(dbBackupInfo);
  }

  @Override
  public void restoreDatabase(DbBackupInfo dbBackupInfo, String dbSpecificInfoForBackupRestore) {
    restoreDatabase(dbBackupInfo);
  }

  private void restoreDatabase(DbBackupInfo dbBackupInfo) {
    try {
      LoggerCategory.TEST.info("H2: Clearing database...");
      // The current files must be gone before copying, otherwise files that exist only in the live
      // directory would survive next to the restored ones.
      dropCurrentDB();
      LoggerCategory.TEST.info("H2: Restoring from backup...");
      doRestore(dbBackupInfo.name());
      LoggerCategory.TEST.info("H2: Restoring from backup...done");
    } catch (IOException e) {
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
  }

  @Override
  public String getDBSpecificInfoForBackupRestore() {
    return "none";
  }

  private void dropAllBackups() {
    String backupLocation = getBackupDirClient();
    File dir = new File(backupLocation);
    // With no backup directory there is nothing to drop and no error.
    if (dir.exists()) {
      String dbName = getDBNameNoPath();
      LoggerCategory.TEST.info("Dropping all backups for " + dbName + " from backup directory " + dir.getAbsolutePath()
        + " that start with " + dbName);
      String[] files = dir.list(new java.io.FilenameFilter(){
        public boolean accept(File directory, String name){
          // The "." after the name keeps other databases out: for dbName "pc", "pc.base.bkp"
          // matches but "pcx.base.bkp" does not.
          return name.startsWith(dbName + ".") && name.endsWith(BACKUP_SUFFIX);
        }
      });
      for (String file : files) {
        File fileToDelete = new File(dir, file);
        // Backups are directories, so each one is deleted recursively.
        FileUtil.deleteDirectoryRecursively(fileToDelete);
      }
    }
  }

  private void dropCurrentDB() {
    shutdownDB(false);
    deleteDBFiles();
  }

  private void deleteDBFiles() {
    String type = getDBInfo().getDBPort();
    // For "file" connections the database name is a path: its last component is the file prefix
    // and its parent is the directory searched. Connection types other than "file" and "tcp" fall
    // through and nothing is deleted.
    if ("file".equals(type)) {
      File f = new File(getDBInfo().getDBName());
      String dbName = f.getName();
      deleteDBFiles(dbName, f.getParentFile());
    } else if ("tcp".equals(type)) {
      throw new UnsupportedOperationException(
        "dropping tcp JDBC URL is not yet supported, you need to delete the files " + "yourself for the moment: "
          + getDBInfo().getJdbcUrl());
    }
  }

  private static void deleteDBFiles(String dbName, File dir) {
    LoggerCategory.TEST.info("Dropping: " + dir.getName());
    try {
      processDBFilesForFileTypeConnection(dbName, dir, new FileNameProcessor(){
        public void process(File file) {
          // Directory entries are removed recursively. A plain file that cannot be deleted stops
          // the drop with IllegalStateException.
          if (file.isDirectory()) {
            FileUtil.deleteDirectoryRecursively(file);
          } else if (!file.delete()) {
            throw new IllegalStateException("Cannot delete db file " + file);
          }
        }
      });
    } catch (IOException e) {
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
  }

  private void shutdownDB(boolean gracefully) {
    // If there is no current database or pool, there is nothing to shut down and the call returns
    // quietly.
    if (DatabaseDependencies.getDatabase() != null) {
      ConnectionPool pool = DatabaseDependencies.getDatabase().getConnectionPool();
      if (pool != null) {
        H2Support.shutdownDB(pool, gracefully);
      }
    }
  }

  private void doBackup(String backupName) throws IOException {
    String type = getDBInfo().getDBPort();
    if ("file".equals(type)) {
      // Example: a database name of "/data/h2/pc" gives the prefix "pc" and the source directory
      // "/data/h2", so "pc.mv.db" is copied into the backup directory.
      String dbPath = getDBInfo().getDBName();
      File f = new File(dbPath);
      String dbName = f.getName();
      File prodDir = f.getParentFile();

      // Any earlier backup with the same name is wiped first, so the backup holds only the files
      // copied now.
      File backupDir = getOrCreateBackupDir(backupName);
      processDBFilesForFileTypeConnection(dbName, prodDir, new CopyFileNameProcessor(backupDir));
      LoggerCategory.TEST.info("H2 file backed up from {} to: {}", dbPath, backupDir.getAbsolutePath());

    } else {
      throw new RuntimeException("Only h2 files is supported");
    }
  }

  private void doRestore(String backupName) throws IOException {
    String type = getDBInfo().getDBPort();
    if ("file".equals(type)) {
      File backupDir = new File(getBackupFilenameClient(backupName));
      // A missing backup directory is logged and then thrown, so a restore never silently leaves
      // an empty database.
      if (backupDir.exists()) {
        String dbPath = getDBInfo().getDBName();
        File f = new File(dbPath);
        String dbName = f.getName();
        File prodDir = f.getParentFile();

        // Copying runs the other way from doBackup: matching entries in the backup directory go
        // into the database's parent directory, under the same names.
        processDBFilesForFileTypeConnection(dbName, backupDir, new CopyFileNameProcessor(prodDir));
        LoggerCategory.TEST.info("H2 file restored from {} to: {}", backupDir.getAbsolutePath(), dbPath);

      } else {
        LoggerCategory.TEST.info("Backup does not exist (" + backupDir + "); skipping restore.");
        throw new RuntimeException("Backup does not exist (" + backupDir + "); skipping restore.");
      }
    } else {
      throw new RuntimeException("Only h2 files is supported");
    }
  }

  // Applies the processor to every "<dbName>.*.db" entry in dir
  private static void processDBFilesForFileTypeConnection(String dbName, File dir, FileNameProcessor processor)
    throws IOException {
    // A null or missing directory means no entries are processed and no error is raised. The
    // filter needs both "<dbName>." at the start and ".db" at the end, so "pc.mv.db" matches for
    // "pc" but "pc.trace" does not.
    if (dir != null && dir.exists()) {
      File[] files = dir.listFiles(new java.io.FilenameFilter() {
        public boolean accept(File directory, String name) {
          return name.startsWith(dbName + ".") && name.endsWith(".db");
        }
      });

      for (File file : files) {
        processor.process(file);

      }
    }
  }

  /**
   * Copies each entry into a fixed destination directory under its own name, as a file copy or as
   * a whole directory copy.
   */
  private static final class CopyFileNameProcessor implements FileNameProcessor {
    private final File _destDir;

    private CopyFileNameProcessor(File destDir) {
      _destDir = destDir;
    }

    public void process(File file) throws IOException {
      File destFile = new File(_destDir, file.getName());
      // Anything that is not a plain file is copied as a directory tree.
      if (FileUtil.isFile(file)) {
        FileUtil.copyFile(file, destFile);
      } else {
        FileUtil.copyDirectory(file, destFile);
      }
    }
  }

  /**
   * Callback that processDBFilesForFileTypeConnection applies to each matching entry; it may throw
   * IOException, which the callers rethrow unchecked.
   */
  private static interface FileNameProcessor {
    void process(File file) throws IOException;
  }

  protected String getBackupFilenameClient(String backupName) {
    String backupDirClient = getBackupDirClient();
    // A separator is added only when the directory does not already end with one: "/tmp/bk" and
    // "base" give "/tmp/bk" + separator + "base.bkp", while "/tmp/bk/" gives "/tmp/bk/base.bkp".
    boolean needsSeparator = !backupDirClient.endsWith("/") && !backupDirClient.endsWith(File.separator);
    return backupDirClient + (needsSeparator ? File.separator : "") + backupName + BACKUP_SUFFIX;
  }

  /**
   * An existing directory is deleted and made again empty; a failed mkdirs is only logged, so
   * later copies may fail.
   */
  private File getOrCreateBackupDir(String backupName) {
    File backupDir = new File(getBackupFilenameClient(backupName));
    if (backupDir.exists()) {
      FileUtil.deleteDirectoryRecursively(backupDir);
    }
    if (!backupDir.mkdirs()) {
      LoggerCategory.TEST.error("Unable to create backup directory: " + backupDir);
    }
    return backupDir;
  }

  private String getDBNameNoPath() {
    // File databases are named by path, so only the last component is used; other types use the
    // name unchanged.
    if ("file".equals(getDBInfo().getDBPort())) {
      return new File(getDBInfo().getDBName()).getName();
    }
    return getDBInfo().getDBName();
  }

  @Override
  public String getConnectionURL() {
    return getDBInfo().getJdbcUrl();
  }

  @Override
  protected String getConnectionUser() {
    return getDBInfo().getDBUser();
  }

  @Override
  protected String getConnectionPassword() {
    return getDBInfo().getDBPassword();
  }
}
