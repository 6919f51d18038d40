// Stand-in for the platform's configured languages: every language type is a language, with the type's code; the
// given default language is used when there is no type. It is started and stopped with the server.
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;

import typekey.LanguageType;

public class LanguagesImpl implements Languages {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setLanguages(new LanguagesImpl());
  }

  public GWLanguage getGWLanguage(LanguageType languageType, String defaultLanguage) {
    final String code = languageType != null ? languageType.getCode() : defaultLanguage;
    return code == null ? null : () -> code;
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
