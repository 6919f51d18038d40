// Stand-in for the platform's importing helpers: the version numbers that name its import schemas, from the
// platform version (system property gw.platform.version, "1.0" by default), the application version and the
// extension version (system property gw.extension.version, 0 by default).
package gw.api.importing;

import com.elnovio.pl.system.server.Version;

public class ImportingUtil {
  public static int getPlatformMajorVersion() {
    return part(System.getProperty("gw.platform.version", "1.0"), 0);
  }

  public static int getPlatformMinorVersion() {
    return part(System.getProperty("gw.platform.version", "1.0"), 1);
  }

  public static int getApplicationMajorVersion() {
    return part(Version.getAppVersion(), 0);
  }

  public static int getApplicationMinorVersion() {
    return part(Version.getAppVersion(), 1);
  }

  public static int getExtensionVersion() {
    return Integer.parseInt(System.getProperty("gw.extension.version", "0"));
  }

  private static int part(String version, int index) {
    String[] parts = version.split("\\.");
    return index < parts.length ? Integer.parseInt(parts[index]) : 0;
  }
}
