/*
 * Hands a plain and a multibyte last-name resource file to the parent selector.
 */
package com.elnovio.testharness.datagen.perf;

public class LastNameSelector extends ProbabilisticResourceFileSelector {

  public LastNameSelector() {
    super("lastnames.txt", "lastnames_multibyte.txt");
  }
}
