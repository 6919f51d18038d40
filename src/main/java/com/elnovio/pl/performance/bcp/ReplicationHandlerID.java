/*
 * Maps a numeric id to the id of the same row in the given replicate, using the stats object. The
 * empty string is kept.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

public class ReplicationHandlerID extends ReplicationHandler {
  public ReplicationHandlerID(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    // `originalValue` must not be null. Only the empty string passes through untouched.
    if (!originalValue.equals("")) {
      long originalIndex = IntegerStringConversionCache.getIntegerFor(originalValue);
      return IntegerStringConversionCache.getStringFor(_bcpStats.getReplicateId(_tableNameLowerCase, originalIndex, replicateIndex, true));
    } else {
      return originalValue;
    }
  }

}
