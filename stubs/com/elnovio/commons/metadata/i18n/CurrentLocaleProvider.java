// Stand-in for the platform's current language of the thread.
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;

import gw.pl.util.GWRunnable;

public class CurrentLocaleProvider {
  private final ThreadLocal<GWLanguage> _language = new ThreadLocal<GWLanguage>();

  private volatile boolean _started;

  /** Started and stopped with the server. */
  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public GWLanguage getCurrentLanguage() {
    return _language.get();
  }

  /** Runs the work with the language as the current one. */
  public void runAsCurrentLanguage(GWLanguage language, GWRunnable work) throws Exception {
    GWLanguage previous = _language.get();
    _language.set(language);
    try {
      work.run();
    } finally {
      _language.set(previous);
    }
  }
}
