/*
 * Describes an older release whose database backup an upgrade test restores. Subclasses supply the
 * release name, metadata versions and SQL to run after the restore. The final methods derive the
 * backup directory and file name from these plus the configured database type.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.DbConfigType;

import gw.testharness.TestBase;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class UpgradeTestContext {

  private static final String REMOTE_BACKUP_SERVER_WIN = "\\\\backups.example\\autofiles\\databasebackups\\";
  private static final String REMOTE_BACKUP_SERVER_LINUX = "/net/backups.example/autofiles/databasebackups/";

  public abstract String getOldReleaseName();

  public abstract int getOldMetadataVersion();

  public abstract int getOldMetadataMajorVersion();

  public abstract List<String> getPostRestoreSQL(TestBase test);

  /**
   * The database.backup.root system property takes precedence over the OS-specific default. One
   * trailing separator is stripped so callers can append their own.
   */
  public final String getBackupLocation() {
    String location = System.getProperty("database.backup.root");
    if (StringUtils.isEmpty(location)) {
      if (System.getProperty("os.name").toLowerCase().contains("win")) {
        location = REMOTE_BACKUP_SERVER_WIN;
      } else {
        location = REMOTE_BACKUP_SERVER_LINUX;
      }
    }

    if (location.endsWith("/") || location.endsWith(File.separator))
      location = location.substring(0, location.length() - 1);

    return location;
  }

  public final String getBackupName() {
    DbConfigType dbtype = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbtype();
    // A release named R1 at metadata version 42 gives R1_42_ followed by the database type's
    // toString text.
    return getOldReleaseName() + "_" + getOldMetadataVersion() + "_" + dbtype.toString();
  }
}
