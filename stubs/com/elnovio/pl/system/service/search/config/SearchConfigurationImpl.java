// Stand-in for the platform's search configuration: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.system.service.search.config;

import com.elnovio.pl.system.dependency.PLDependencies;

public class SearchConfigurationImpl implements SearchConfiguration {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setSearchConfiguration(new SearchConfigurationImpl());
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
