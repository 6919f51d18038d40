package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ServerModeMock implements ServerMode {
  private boolean _devMode;

  /**
   * Each init call builds a new mock and registers it globally through PLDependencies, replacing
   * any earlier server mode.
   */
  public static ServerModeMock initInProductionMode() {
    return init(false);
  }

  public static ServerModeMock initInDevMode() {
    return init(true);
  }

  private static ServerModeMock init(boolean devMode) {
    ServerModeMock serverMode = new ServerModeMock(devMode);
    PLDependencies.setServerMode(serverMode);
    return serverMode;
  }

  private ServerModeMock(boolean devMode) {
    _devMode = devMode;
  }

  /**
   * @return true if the server is not in production mode
   */
  @Override
  public boolean isDev() {
    // isDev and isProduction are always opposite, since both read the single flag.
    return _devMode;
  }


  public boolean isTest() {
    // Test mode is never reported, whatever the dev flag is.
    return false;
  }

  /**
   * @return true if the server is in production mode, false otherwise
   */
  @Override
  public boolean isProduction() {
    return !_devMode;
  }


  /**
   * Changes the mode of the already registered instance, so code holding the mock sees the switch
   * without another init call.
   */
  public void setDevMode(boolean devMode) {
    _devMode = devMode;
  }

}
