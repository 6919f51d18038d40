// Stand-in for the platform's PlatformUtil: which operating system this is.
package gw.pl.util;

public class PlatformUtil {
  private static final String OS = System.getProperty("os.name", "").toLowerCase();

  public static boolean isWindows() {
    return OS.startsWith("windows");
  }

  public static boolean isLinux() {
    return OS.startsWith("linux");
  }
}
