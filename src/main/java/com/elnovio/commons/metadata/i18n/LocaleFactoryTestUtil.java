/*
 * Test helper that casts the shared locale factory to its implementation and resets it.
 */
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.MetadataDependencies;

public class LocaleFactoryTestUtil {
  private LocaleFactoryTestUtil() {}

  public static void resetLocales() {
    ((LocaleFactoryImpl) MetadataDependencies.getLocaleFactory()).reset();
  }
}
