// Stand-in for the platform's languages, a dependency started and stopped with the server.
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.Startable;

import typekey.LanguageType;

public interface Languages extends Startable {
  GWLanguage getGWLanguage(LanguageType languageType, String defaultLanguage);

  boolean hasProperty(String tag);

  String getProperty(String tag);

  /** The value with the arguments put in its {0}, {1}, ... */
  String formatProperty(String value, Object[] msgArgs);

  String getPropertyInLocale(GWLanguage locale, String displayKeyTag);

  /** The display properties file that holds the key in the locale, or null. */
  java.io.File getPropertyFile(GWLanguage locale, String displayKeyTag);

  String getPropertyInDefaultLocale(String displayKeyTag);

  String getPropertyInDefaultLocale(DisplayKey key);

  String getPropertyInDefaultLocale(DisplayKey key, Object msgArg);

  String getPropertyInDefaultLocale(DisplayKey key, Object[] msgArgs);

  void reload();

  java.util.Collection<CompiledDisplayKey> getAllKeys();

  java.util.List getErrors();

  java.util.List getWarnings();

  GWLanguage[] getAllLocales();

  GWLanguage getDefaultApplicationLanguage();

  String getRawPropertyInLocale(GWLanguage locale, String key, boolean useDefault);

  void ensureConfigLoaded();
}
