/*
 * Maps a numeric reference to the id the stats object assigns to the same referenced row in the
 * given replicate. It converts between strings and numbers through `IntegerStringConversionCache`.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

public class ReplicationHandlerBranchRef extends ReplicationHandler {
  public ReplicationHandlerBranchRef(IBCPStats bcpStats, String reftoTableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, reftoTableName, perfResourceFactory);
  }

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    // The value must be a numeric string, because there is no null or empty short-cut here.
    long originalIndex = IntegerStringConversionCache.getIntegerFor(originalValue);
    long newId = _bcpStats.getReplicateId(_tableNameLowerCase, originalIndex, replicateIndex, true);
    return IntegerStringConversionCache.getStringFor(newId);
  }
}
