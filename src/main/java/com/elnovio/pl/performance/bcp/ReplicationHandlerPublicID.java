/*
 * Rewrites "<prefix>:<number>" values by keeping the prefix and its colon and replacing the number
 * with the replicated id from the stats object. The row's values are passed on when the
 * five-argument overload is used. Values without a colon are returned unchanged, and the
 * four-argument form delegates with null row values.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

public class ReplicationHandlerPublicID extends ReplicationHandler {

  public ReplicationHandlerPublicID(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    return replicate(originalValue, columnName, rowIndex, replicateIndex, null);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex, FixedColumnsRowMap valuesForThisRow) {
    // The split is at the first colon, and everything after it is treated as the index.
    // `originalValue` must not be null.
    int separatorIndex = originalValue.indexOf(':');
    if (separatorIndex != -1) {
      String indexPortion = originalValue.substring(separatorIndex + 1);
      long originalIndex = IntegerStringConversionCache.getIntegerFor(indexPortion);
      try {
        String replicatedId =
               originalValue.substring(0, separatorIndex + 1) +
               _bcpStats.getReplicateId(_tableNameLowerCase, originalIndex, replicateIndex, true, valuesForThisRow);
        return replicatedId;
      } catch (Exception e) {
        throw new RuntimeException(_tableNameLowerCase+" had an originalValue: "+originalValue+"with a computed index of: "+originalIndex+" computed from: "+indexPortion+" for column: "+columnName+" at row: "+rowIndex+" which caused an Exception in bcpstats: "+e.getMessage(), e);
      }
    } else {
      return originalValue; // no separator, nothing to replicate
    }
  }

}
