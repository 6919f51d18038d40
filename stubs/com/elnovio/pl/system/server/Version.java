// Stand-in for the platform's version information of the application on the class path; the system properties
// gw.app.code, gw.app.name and gw.app.version set it (the platform itself, "px", by default).
package com.elnovio.pl.system.server;

public class Version {
  public static String getAppCode() {
    return System.getProperty("gw.app.code", "px");
  }

  public static String getAppName() {
    return System.getProperty("gw.app.name", "ElnovioPlatform");
  }

  public static String getAppVersion() {
    return System.getProperty("gw.app.version", "1.0.0");
  }
}
