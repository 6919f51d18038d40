// Stand-in for the platform's launch configuration of the browser automation (read from the selenium.* system
// properties): the stand-in keeps the properties it read, and a reset makes the next use read them again.
package com.elnovio.commons.system.smoketest.browser;

import java.util.Properties;

public class BrowserAutomatorLaunchConfig {
  private static Properties _config;

  /** The selenium.* system properties, read once until the next reset. */
  public static synchronized Properties getBrowserAutomatorLaunchConfig() {
    if (_config == null) {
      _config = new Properties();
      for (String name : System.getProperties().stringPropertyNames()) {
        if (name.startsWith("selenium.")) {
          _config.setProperty(name, System.getProperty(name));
        }
      }
    }
    return _config;
  }

  public static synchronized void resetBrowserAutomatorLaunchConfig() {
    _config = null;
  }
}
