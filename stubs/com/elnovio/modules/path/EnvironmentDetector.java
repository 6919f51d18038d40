// Stand-in for the platform's detection of where the application is installed: the system property gw.devroot.dir,
// else the working directory.
package com.elnovio.modules.path;

import java.io.File;

public class EnvironmentDetector {
  public File getApplicationRootFolder() {
    return new File(System.getProperty("gw.devroot.dir", System.getProperty("user.dir")));
  }
}
