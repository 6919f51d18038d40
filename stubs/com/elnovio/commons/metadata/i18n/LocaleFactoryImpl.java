// Stand-in for the platform's factory of locales, which it caches.
package com.elnovio.commons.metadata.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocaleFactoryImpl {
  private final Map<String, Locale> _locales = new ConcurrentHashMap<String, Locale>();

  public Locale getLocale(String code) {
    return _locales.computeIfAbsent(code, Locale::forLanguageTag);
  }

  /** Drops the cached locales. */
  public void reset() {
    _locales.clear();
  }
}
