package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

/**
 * A replication handler that replaces the original row number with the
 * unique number for this copy of the rows.
 */
public class ReplicationHandlerRowNumber extends ReplicationHandler {

  /**
   * Creates a new instance.
   *
   * @param bcpStats the BCP statistics instance to use.
   * @param tableNameMixedCase the name of the table that will be affected by this replication handler.
   * @param perfResourceFactory The factory the factory instance for generating the test resources for this
   * replication operation. If no factory is needed by the implementation of this method then null may be
   * passed.
   */
  public ReplicationHandlerRowNumber(IBCPStats bcpStats, String tableNameMixedCase, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableNameMixedCase, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowNumber, long currentReplication) {
    // The ID depends on both the row number and the replication count, so the same source row
    // yields a different value in each copy.
    long uniqueID = _bcpStats.getUniqueNumberForRowIndex(this._tableNameLowerCase, rowNumber, currentReplication);
    // The value is written back as its decimal string, since replicated rows are produced as text.
    return IntegerStringConversionCache.getStringFor(uniqueID);
  }
}
