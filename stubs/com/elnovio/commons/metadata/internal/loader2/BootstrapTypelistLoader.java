// Stand-in for the platform's loader of the bootstrap typelists, which it caches.
package com.elnovio.commons.metadata.internal.loader2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BootstrapTypelistLoader {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void clear() {
    _cache.clear();
  }
}
