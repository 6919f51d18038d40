// Stand-in for the platform's language helpers; the languages are the system property gw.languages (codes separated
// by commas, "en" by default), the first being the default.
package gw.api.util;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;

import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.List;

import typekey.LanguageType;

public class LocaleUtil {
  public static List<LanguageType> getAllLanguages() {
    List<LanguageType> languages = new ArrayList<LanguageType>();
    for (String code : System.getProperty("gw.languages", "en").split(",")) {
      languages.add(LanguageType.getTypeKey(code.trim()));
    }
    return languages;
  }

  public static LanguageType getDefaultLanguageType() {
    return getAllLanguages().get(0);
  }

  public static GWLanguage toLanguage(final LanguageType languageType) {
    return languageType::getCode;
  }

  public static void runAsCurrentLanguage(GWLanguage language, GWRunnable work) throws Exception {
    MetadataDependencies.getCurrentLocaleProvider().runAsCurrentLanguage(language, work);
  }
}
