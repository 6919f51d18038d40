/*
 * Weighted random company names from a resource file, with a multibyte variant. Values returned
 * through getValue(), and so getPerfValue, are cut to 60 characters.
 */
package com.elnovio.testharness.datagen.perf;

public class CompanyNameSelector extends ProbabilisticResourceFileSelector {
  public CompanyNameSelector() {
    super("companynames.txt", "companynames_multibyte.txt");
  }

  public String getValue() {
    String retVal = super.getValue();
    final int maxSize = 60;
    // For example, a 75-character name keeps characters 0 to 59.
    if (retVal.length() > maxSize) {
      retVal = retVal.substring(0, maxSize);
    }
    return retVal;
  }
}
