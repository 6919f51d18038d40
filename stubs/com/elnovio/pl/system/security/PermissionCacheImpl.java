// Stand-in for the platform's cache of the permissions of users, read from their roles: the stand-in metadata defines
// no permissions, so it only keeps whether it is started.
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.PLDependencies;

public class PermissionCacheImpl implements PermissionCache {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setPermissionCache(new PermissionCacheImpl());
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
