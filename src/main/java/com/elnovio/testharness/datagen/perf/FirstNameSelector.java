/*
 * Selects first names through the weighted resource-file base, which is given a standard and a
 * multibyte list.
 */
package com.elnovio.testharness.datagen.perf;

public class FirstNameSelector extends ProbabilisticResourceFileSelector
{
  public
  FirstNameSelector()
  {
    super("firstnames.txt", "firstnames_multibyte.txt");
  }
}
