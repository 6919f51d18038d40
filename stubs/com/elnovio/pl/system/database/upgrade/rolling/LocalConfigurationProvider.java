// Stand-in for the platform's provider of the local configuration of rolling upgrades, which it caches.
package com.elnovio.pl.system.database.upgrade.rolling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalConfigurationProvider {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void clear() {
    _cache.clear();
  }
}
