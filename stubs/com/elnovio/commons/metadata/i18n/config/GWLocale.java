// Stand-in for the platform's configured locales, which it caches.
package com.elnovio.commons.metadata.i18n.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GWLocale {
  private static final Map<String, GWLocale> _locales = new ConcurrentHashMap<String, GWLocale>();

  /** Drops the cached locales; they are read again on use. */
  public static void clear() {
    _locales.clear();
  }
}
