/*
 * Declares the queries a replication run makes about table sizes and ids: original and new
 * database sizes, starting ids, row counts, and the mapping from a row id to its replicated id,
 * overloaded to take an optional staging flag and the row's values.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;

import gw.entity.IEntityType;

import java.util.Map;

public interface IBCPStats {
  
  PerfDataSetDefBase getDataSetDef();
  boolean isStagingTable(String tableName);

  int getNewDBSize();
  int getOriginalDBSize();
  long getOriginalStartingId(String tableName);
  int getPrePopulatedRowCount(String tableName);
  long getReplicateId(String tableName, long rowId, long replicatedSize, boolean isStagingSize);
  long getReplicateId(String tableName, long rowId, long replicatedSize, boolean isStagingSize, Map<String, String> rowValues);
  long getReplicateId(String tableName, long rowId, long replicatedSize);
  long getReplicateStartingId(IEntityType type);
  int getReplicationCount();
  Long getRowCount(String tableName);
  long getUniqueNumberForRowIndex(String tableName, long rowIndex, long replicationOffset);

}
