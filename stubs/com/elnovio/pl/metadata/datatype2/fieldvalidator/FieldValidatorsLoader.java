// Stand-in for the platform's loader of field validators, which it caches.
package com.elnovio.pl.metadata.datatype2.fieldvalidator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FieldValidatorsLoader {
  private static final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

  /** Drops what was cached; it is read again on use. */
  public static void clear() {
    _cache.clear();
  }
}
