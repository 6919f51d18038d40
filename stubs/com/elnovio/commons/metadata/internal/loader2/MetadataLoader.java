// Stand-in for the platform's loader of the metadata, which it caches.
package com.elnovio.commons.metadata.internal.loader2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataLoader {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void clear() {
    _cache.clear();
  }
}
