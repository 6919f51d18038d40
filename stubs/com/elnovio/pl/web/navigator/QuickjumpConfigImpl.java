// Stand-in for the platform's configuration of quick jump commands.
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.system.dependency.PLDependencies;

public class QuickjumpConfigImpl implements QuickjumpConfig {
  private final boolean _loadConfig;

  private QuickjumpConfigImpl(boolean loadConfig) {
    _loadConfig = loadConfig;
  }

  /** Registers a configuration; with loadConfig false it has no commands of the configuration files. */
  public static void init(boolean loadConfig) {
    PLDependencies.setQuickjumpConfig(new QuickjumpConfigImpl(loadConfig));
  }
}
