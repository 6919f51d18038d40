/*
 * Base for replication handlers whose column values are produced together. The row-map overload of
 * replicate picks a BCPReplicationColumnSet from the row and lets that set compute the column,
 * passing this handler as the Populator it calls back through populate. The four-argument
 * replicate has no row values and always throws, so callers must use the FixedColumnsRowMap
 * overload.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

import java.util.Map;
import java.util.Set;

public abstract class AbstractColumnSetReplicationHandler extends ReplicationHandler implements BCPReplicationColumnSet.Populator {
  public AbstractColumnSetReplicationHandler(IBCPStats bcpStats, String tableNameInMixedCase, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableNameInMixedCase, perfResourceFactory);
  }

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex, FixedColumnsRowMap rowValues) {
    // originalValue is ignored here; the result comes only from the column set chosen for
    // rowValues and the indexes.
    return getColumnSet(rowValues).replicate(this, columnName, rowIndex, replicateIndex, rowValues);
  }

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    throw new UnsupportedOperationException("Should never be called; only version of replicate with rowValues map should be used");
  }

  public abstract Set<String> getColumnNames();

  public abstract BCPReplicationColumnSet getColumnSet(Map<String, String> rowValues);

  public abstract Map<String, String> populate(long rowIndex, long replicateIndex, Map<String, String> newValues);
}
