// Stand-in for the platform's factory of country configurations, which it caches.
package com.elnovio.commons.metadata.i18n;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountryConfigFactory {
  private static final Map<String, Object> _configs = new ConcurrentHashMap<String, Object>();

  /** Drops the cached configurations; they are read again on use. */
  public static void clear() {
    _configs.clear();
  }
}
