package com.elnovio.pl.performance.bcp;

import java.util.Map;

/**
 * Interface to abstract out how to get an id for "pre-existing" objects, i.e. from countries, regions, etc. which are 
 * referenced by other objects that were generated locally.
 * A project which is based on this framework should provide their own implementation of this class. 
 */
public interface OldObjectReplicator {
  /**
   * Returns the id a replicated copy of a pre-existing row should use, given its original id and
   * replicate index.
   */
  long getReplicateId(String tableName, long originalId, long replicateIndex, boolean realId, long seedRowCount, Map<String, String> rowValues);  
  /**
   * Returns the first id to use for pre-existing objects.
   */
  long findStartingIdForOldObjects();
}
