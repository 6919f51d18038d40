package com.elnovio.pl.performance.bcp;

import java.util.Map;

/**
 * Default implementation that abstracts out how to get an id for "pre-existing" objects, i.e. from countries, regions, etc. which are 
 * referenced by other objects that were generated locally.
 * A project which is based on this framework should provide their own implementation of this class. 
 */
public class NullOldObjectReplicator implements OldObjectReplicator {
  /**
   * Shared instance; every method throws until a product supplies its own replicator.
   */
  public static final NullOldObjectReplicator INSTANCE = new NullOldObjectReplicator();
  
  @Override
  public long getReplicateId(String tableName, long originalId, long replicateIndex, boolean realId, long seedRowCount, Map<String, String> rowValues) {
    throw new RuntimeException("No old object replicator has been defined for your product");    
  }
  
  @Override
  public long findStartingIdForOldObjects() {
    throw new RuntimeException("No old object replicator has been defined for your product");    
  }
}
