/*
 * Replaces each non-empty contact name with a value from a `CompanyNameSelector`, whatever the row
 * and replicate indexes are. Null and empty names are returned unchanged.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.testharness.datagen.perf.CompanyNameSelector;

public class ReplicationHandlerContactName extends ReplicationHandler {
  /**
   * Static, so every instance shares one selector, which is created on the first non-empty value.
   */
  private static CompanyNameSelector _companyNameSelector = null;

  public ReplicationHandlerContactName(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    if (originalValue == null || originalValue.length() == 0)
      return originalValue;

    if (_companyNameSelector == null) {
      _companyNameSelector = new CompanyNameSelector();
    }

    // The result depends on neither the original name nor the indexes.
    return _companyNameSelector.getValue();
  }
}
