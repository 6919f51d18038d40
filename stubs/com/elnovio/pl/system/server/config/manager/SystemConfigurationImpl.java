// Stand-in for the platform's system configuration read from its configuration files.
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.ServerDependencies;

public class SystemConfigurationImpl implements SystemConfiguration {
  private boolean _logErrors;
  private boolean _started;

  public static void initialize() {
    ServerDependencies.setSystemConfiguration(new SystemConfigurationImpl());
  }

  public void setLogErrors(boolean logErrors) {
    _logErrors = logErrors;
  }

  public void start() {
    _started = true;
  }
}
