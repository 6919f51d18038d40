/*
 * Fills FirstNameKanji, LastNameKanji and NameKanji from the mapping file, keyed by the same
 * bean's FirstName, LastName and Name values.
 */
package com.elnovio.testharness.datagen.perf;

import com.google.common.collect.ImmutableMap;

public class KanjiSelector extends MappedNamesSelector {

  private static ImmutableMap<String, String> PRODUCTION_PROPERTY_NAME_MAP = ImmutableMap.of(
    "FirstNameKanji", "FirstName",
    "LastNameKanji", "LastName",
    "NameKanji", "Name"
  );

  public KanjiSelector(String filename) {
    super(filename, PRODUCTION_PROPERTY_NAME_MAP);
  }
}
