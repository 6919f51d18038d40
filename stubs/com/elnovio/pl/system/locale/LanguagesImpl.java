// Stand-in for the platform's configured languages: every language type is a language, with the type's code; the
// given default language is used when there is no type. The stand-in has no display properties files: the text of a
// key is the key (en_US is the one locale). It is started and stopped with the server.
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

  private static final GWLanguage DEFAULT_LANGUAGE = () -> "en_US";

  public boolean hasProperty(String tag) {
    return tag != null && !tag.isEmpty();
  }

  public String getProperty(String tag) {
    return tag;
  }

  public String formatProperty(String value, Object[] msgArgs) {
    return msgArgs == null || msgArgs.length == 0 ? value : java.text.MessageFormat.format(value, msgArgs);
  }

  public String getPropertyInLocale(GWLanguage locale, String displayKeyTag) {
    return displayKeyTag;
  }

  public java.io.File getPropertyFile(GWLanguage locale, String displayKeyTag) {
    return null;
  }

  public String getPropertyInDefaultLocale(String displayKeyTag) {
    return displayKeyTag;
  }

  public String getPropertyInDefaultLocale(DisplayKey key) {
    return key.getTag();
  }

  public String getPropertyInDefaultLocale(DisplayKey key, Object msgArg) {
    return formatProperty(key.getTag(), new Object[]{msgArg});
  }

  public String getPropertyInDefaultLocale(DisplayKey key, Object[] msgArgs) {
    return formatProperty(key.getTag(), msgArgs);
  }

  public void reload() {
  }

  public java.util.Collection<CompiledDisplayKey> getAllKeys() {
    return java.util.Collections.emptyList();
  }

  public java.util.List getErrors() {
    return java.util.Collections.emptyList();
  }

  public java.util.List getWarnings() {
    return java.util.Collections.emptyList();
  }

  public GWLanguage[] getAllLocales() {
    return new GWLanguage[]{DEFAULT_LANGUAGE};
  }

  public GWLanguage getDefaultApplicationLanguage() {
    return DEFAULT_LANGUAGE;
  }

  public String getRawPropertyInLocale(GWLanguage locale, String key, boolean useDefault) {
    return key;
  }

  public void ensureConfigLoaded() {
  }
}
