// Stand-in for the platform's configured language.
package com.elnovio.commons.metadata.i18n.config;

public interface GWLanguage {
  String getCode();
}
