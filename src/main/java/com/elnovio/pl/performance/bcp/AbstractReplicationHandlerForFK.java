package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

/**
 * Simple abstract handler for foreign key columns; replication keeps
 * the original value.
 */
public abstract class AbstractReplicationHandlerForFK extends ReplicationHandler {
  public AbstractReplicationHandlerForFK(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  /**
   * Foreign key values are copied unchanged into every replicate.
   */
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    return originalValue;
  }
}
