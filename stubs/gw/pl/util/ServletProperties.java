// Stand-in for the platform's servlet properties: the web app's temporary directory.
package gw.pl.util;

import java.io.File;

public class ServletProperties {
  public static File getWebappContextTempDir() {
    return new File(System.getProperty("java.io.tmpdir"));
  }
}
