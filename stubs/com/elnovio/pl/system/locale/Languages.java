// Stand-in for the platform's languages, a dependency started and stopped with the server.
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.Startable;

import typekey.LanguageType;

public interface Languages extends Startable {
  GWLanguage getGWLanguage(LanguageType languageType, String defaultLanguage);
}
