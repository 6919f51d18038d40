// Stand-in for the platform's server mode: production when the system property gw.server.mode is "prod", else development.
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ServerModeImpl implements ServerMode {
  private final boolean _production;

  private ServerModeImpl(boolean production) {
    _production = production;
  }

  public static void init() {
    PLDependencies.setServerMode(new ServerModeImpl("prod".equals(System.getProperty("gw.server.mode"))));
  }

  public boolean isDev() {
    return !_production;
  }

  public boolean isProduction() {
    return _production;
  }
}
