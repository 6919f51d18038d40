// Stand-in for the platform's cache of the groups of each user: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserGroupCache;
import com.elnovio.pl.system.dependency.PLDependencies;

public class UserGroupCacheImpl implements UserGroupCache {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setUserGroupCache(new UserGroupCacheImpl());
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
