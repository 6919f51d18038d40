// Stand-in for the platform's registry of metadata validators, which it caches.
package com.elnovio.commons.metadata.internal.validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataValidatorRegistry {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void clear() {
    _cache.clear();
  }
}
