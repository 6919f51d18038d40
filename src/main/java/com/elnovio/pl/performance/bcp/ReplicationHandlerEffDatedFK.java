/*
 * Maps a non-empty numeric foreign key to the id of the same referenced row in the given
 * replicate. Null and empty values are returned unchanged.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

import org.apache.commons.lang.StringUtils;

public class ReplicationHandlerEffDatedFK extends ReplicationHandler {

  public ReplicationHandlerEffDatedFK(IBCPStats bcpStats, String tableNameMixedCase, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableNameMixedCase, perfResourceFactory);
  }

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    if (StringUtils.isEmpty(originalValue)) return originalValue;
    // Unlike `ReplicationHandlerFK`, this class neither sends colon values elsewhere nor keeps
    // default rows, so every non-empty value must parse as a number.
    long originalIndex = IntegerStringConversionCache.getIntegerFor(originalValue);
    return IntegerStringConversionCache.getStringFor(_bcpStats.getReplicateId(_tableNameLowerCase, originalIndex, replicateIndex, true));
  }

}
