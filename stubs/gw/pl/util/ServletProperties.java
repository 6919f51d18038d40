// Stand-in for the platform's servlet properties: the web app's temporary directory and its context root.
package gw.pl.util;

import java.io.File;

public class ServletProperties {
  private static File _webappContextRootDir;

  public static File getWebappContextTempDir() {
    return new File(System.getProperty("java.io.tmpdir"));
  }

  public static void setWebappContextRootDir(File dir) {
    _webappContextRootDir = dir;
  }

  /** The directory set as the web app's context root (the one the stand-in server serves), or null. */
  public static File getWebappContextRootDir() {
    return _webappContextRootDir;
  }
}
