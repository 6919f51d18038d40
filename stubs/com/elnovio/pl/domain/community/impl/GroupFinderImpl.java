// Stand-in for the platform's finder of groups: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.system.dependency.PLDependencies;

public class GroupFinderImpl implements GroupFinder {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setGroupFinder(new GroupFinderImpl());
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
