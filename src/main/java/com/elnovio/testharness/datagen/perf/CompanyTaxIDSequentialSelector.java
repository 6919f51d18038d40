/*
 * Company tax IDs reuse the person tax-ID sequential selector with a mask whose first digit is
 * fixed at 2 and with a pool factor of 0.5.
 */
package com.elnovio.testharness.datagen.perf;

public class CompanyTaxIDSequentialSelector extends PersonTaxIDSequentialSelector {
  public CompanyTaxIDSequentialSelector(int dbSize) {
    super(dbSize);
  }

  public CompanyTaxIDSequentialSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
    super(dbSize, loadHostNumber, numLoadHosts);
  }

  @Override
  public String getInputMask() {
    // If formatNumberAsString fills this with '0', 12345 becomes 200-01-2345. Nine or more digits
    // would not fit the eight # slots.
    return "2##-##-####";
  }

  @Override
  public double getPoolSizeFactor() {
    return 0.5;
  }
}
