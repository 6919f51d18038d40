/*
 * Builds the names, directories and source-control paths used to store and find database backups
 * for upgrade tests. Each name is the database name from the annotation (or the test class name
 * when that is empty) plus a database tag taken from the current environment. Local, database-side
 * and container directories all join a root to that same name, so one test maps to one folder in
 * each view. Depot paths depend on the app code, the release name (earlier releases use another
 * layout) and the release version. The workspace root found from the `p4 client -o` command is
 * cached in a static field once found.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.modules.path.EnvironmentDetector;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.database.DbConfigType;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.db.DBResetTool;

import gw.pl.util.PlatformUtil;
import gw.testharness.DatabaseForTest;
import gw.testharness.InPlaceUpgradeTesting;
import gw.testharness.TestBase;
import gw.testharness.UsePXNotPLForUpgradeTesting;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Constants and commonly used methods for upgrades
 */
public class BackupRestoreForUpgradeTestUtil {

  /**
   * Depot path prefix that getFileLocation puts in front of the path from
   * getRelativeLocationFromDepotEng.
   */
  private static final String DEPOT_PREFIX = "//depot/eng/";

  /**
   * Lazily filled by getP4Root; stays null while the command fails or prints no Root line, so
   * every later call runs the command again.
   */
  private static String P4_ROOT = null;

  public static final String BACKUP_SUBDIR = "dbbackups";
  public static final String DBINFO_SUFFIX = "_dbinfo.txt";
  public static final String SEVEN_ZIP_FILEEXT = ".7z";

  private BackupRestoreForUpgradeTestUtil() {
  }

  public static String getBackupFileBasename(TestBase test, String databaseNameFromAnnotation) {
    return getBackupName(test, databaseNameFromAnnotation);
  }

  /**
   * An empty or null annotation name falls back to the class name; e.g. annotation "MyDb" with tag
   * "h2" gives "MyDb_h2".
   */
  public static String getBackupName(TestBase test, String databaseNameFromAnnotation) {
    if (StringUtils.isEmpty(databaseNameFromAnnotation)) {
      databaseNameFromAnnotation = test.getTestClassName();
    }
    return databaseNameFromAnnotation + "_" + getEnv();
  }

  private static String getEnv() {
    // The environment string must match a DatabaseForTest constant name.
    DatabaseForTest databaseForTest = DatabaseForTest.valueOf(PLDependencies.getEnvironment().getEnv());
    if (databaseForTest == null) {
      throw new IllegalStateException("Unexpected env. Only values matching " + DatabaseForTest.class.getName() + " enum are expected");
    }
    // Keeps the text before the first underscore and folds "sqlserver2019" into "sqlserver"; e.g.
    // a constant printing as "sqlserver2019_x" yields "sqlserver".
    String dbName = StringUtils.substringBefore(databaseForTest.toString(), "_");
    dbName = dbName.replace("sqlserver2019", "sqlserver");
    return dbName;
  }

  public static DbConfigType getDBType() {
    return DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDbtype();
  }

  public static String getDirAsSeenLocally(TestBase test, String databaseNameFromAnnotation) {
    String value = DBResetTool.getRootBackupDirAsSeenLocally();
    return value + File.separator + getBackupName(test, databaseNameFromAnnotation);
  }

  public static String getDirAsSeenByDB(TestBase test, String databaseNameFromAnnotation) {
    String value = DBResetTool.getRootBackupDirAsSeenByDB();
    return value + File.separator + getBackupName(test, databaseNameFromAnnotation);
  }

  public static String getDirAsSeenBySQLServerDBContainerInTC(TestBase test, String databaseNameFromAnnotation) {
    // Uses a fixed "/data/" root with forward slashes whatever the local platform is.
    return "/data/" +  getBackupName(test, databaseNameFromAnnotation);
  }

  /**
   * The Windows build of the 7-Zip command line is "7z"; other platforms call the standalone
   * "7za".
   */
  public static String get7ZipExecutable() {
    if (PlatformUtil.isWindows()) {
      return "7z";
    } else {
      return "7za";
    }
  }

  private static String getP4Root() {
    if (P4_ROOT == null) {
      try {
        String clientSpec = CmdLineUtil.execCmdLine("p4 client -o");
        // Reads the client spec line by line and stops at the first line starting with "Root:".
        for (String line : clientSpec.split("\n")) {
          if (line.startsWith("Root:")) {
            // find absolute path
            for (int i = "Root:".length(); i < line.length(); i++) {
              // Skips the whitespace after "Root:"; the path starts at the first non-blank
              // character. Example: "Root:  /work/ws/" gives "/work/ws".
              if (!Character.isWhitespace(line.charAt(i))) {
                // absolute path begins here; strip cr / newline, and / trailer.
                // (Root should be set to a location without trailing slash, but just in case ...)
                int last = line.length();
                // Both checks test the whole original line, so a trailing slash is dropped only
                // when the line has no trailing carriage return.
                if (line.endsWith("\r")) {
                  last--;
                }
                if (line.endsWith("/")) {
                  last--;
                }
                P4_ROOT = line.substring(i, last);
                break;
              }
            }
            break;
          }
        }
      } catch (IOException e) {
        // ignore
      }
    }
    return P4_ROOT;
  }

  /**
   * Tries the workspace root first. If that file is missing, it tries five directories above the
   * application root folder, then four. If neither exists, the five-level path is kept.
   */
  public static File getLocalLocation(TestBase test, String releaseName, int releaseVersion, String backupName) {
    String p4Root = getP4Root();
    File file = new File(p4Root + "/eng/" + getRelativeLocationFromDepotEng(test, releaseName, releaseVersion, backupName));
    if (!file.exists()) {
      File devRoot = new EnvironmentDetector().getApplicationRootFolder();

      // try relative to location of DEVROOT in dev environment
      file = new File(devRoot + "/../../../../../" + getRelativeLocationFromDepotEng(test, releaseName, releaseVersion, backupName));
      if (!file.exists()) {
        File maybeFile = new File(devRoot + "/../../../../" + getRelativeLocationFromDepotEng(test, releaseName, releaseVersion, backupName));
        if (maybeFile.exists()) {
          file = maybeFile;
        }
      }
    }

    try {
      // Canonicalizes so the logged and used path has no "..". If that fails, the path is returned
      // unchanged.
      file = file.getCanonicalFile();
    } catch (IOException ex) {
      // ignore
    }
    return file;
  }

  public static String getCompressedFilename(TestBase test, String backupName) {
    return getBackupName(test, backupName) + SEVEN_ZIP_FILEEXT;
  }

  public static String getFileLocation(TestBase test, String releaseName, int releaseVersion, String backupName) {
    // Result looks like "//depot/eng/pl/hawaii/dbupgrade/3/dbbackups/MyDb_h2.7z" for a pre-diamond
    // release.
    return DEPOT_PREFIX + getRelativeLocationFromDepotEng(test, releaseName, releaseVersion, backupName);
  }

  private static String getRelativeLocationFromDepotEng(TestBase test, String releaseName, int releaseVersion, String backupName) {
    return getRelativeLocation(test, releaseName, releaseVersion) + "/" + getCompressedFilename(test, backupName);
  }

  private static String getRelativeLocation(TestBase test, String releaseName, int releaseVersion) {
    String appName = Version.getAppCode().toLowerCase();
    // For app code PX the path uses "pl" unless the test carries UsePXNotPLForUpgradeTesting.
    if (appName.equals("px")) {
      // special handling for PX, in case pl annotation is used
      UsePXNotPLForUpgradeTesting usePx = TestingFrameworkUtil.getAnnotation(test, UsePXNotPLForUpgradeTesting.class);
      if (usePx == null) {
        appName = "pl"; // use pl enum value
      } // else use px
    }
    // Older releases put the app first ("pl/hawaii/dbupgrade/3/dbbackups"); later ones put the
    // release first ("emerald/pl/dbupgrade/3/dbbackups").
    if (isPreDiamond(releaseName)) {
      return appName + "/" + releaseName + "/dbupgrade/" + releaseVersion + "/" + BACKUP_SUBDIR;
    } else {
      // Only the "diamond" release with app "pl" switches to the "pl2" folder, giving
      // "diamond/pl2/dbupgrade/3/dbbackups".
      if (releaseName.equals("diamond") && appName.equals("pl")) {
        appName = "pl2";
      }
      return releaseName + "/" + appName + "/dbupgrade/" + releaseVersion + "/" + BACKUP_SUBDIR;
    }
  }

  private static boolean isPreDiamond(String releaseName) {
    releaseName = releaseName.toLowerCase();
    // Needs a non-empty, non-null name, since charAt(0) throws otherwise. Names starting before
    // 'd' count, plus the listed names: "drake" is true, "diamond" is false.
    return releaseName.charAt(0) < 'd' ||
        releaseName.equals("nozomi") || releaseName.equals("hawaii") || releaseName.equals("oahu") ||
        releaseName.equals("drake") || releaseName.equals("rainier") || releaseName.equals("maui");
  }

  public static boolean isPreEmerald(String releaseName) {
    releaseName = releaseName.toLowerCase();
    // Any name starting before 'e' counts, so "diamond" is true and "emerald" is false.
    return isPreDiamond(releaseName) || releaseName.charAt(0) < 'e';
  }


  /**
   * @param test test for which to determine if annotated for in-place upgrade testing
   * @return true if the given test is annotated for in-place upgrade testing
   */
  public static boolean isInPlaceUpgradeTesting(TestBase test) {
    InPlaceUpgradeTesting ipu = TestingFrameworkUtil.getAnnotation(test, InPlaceUpgradeTesting.class);
    return ipu != null;
  }
}
