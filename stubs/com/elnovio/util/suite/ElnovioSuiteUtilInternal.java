// Stand-in for the platform's suite helpers, which it caches.
package com.elnovio.util.suite;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ElnovioSuiteUtilInternal {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void reset() {
    _cache.clear();
  }
}
