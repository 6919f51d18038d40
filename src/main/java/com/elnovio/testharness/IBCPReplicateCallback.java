package com.elnovio.testharness;

/**
 * Implemented by entities that provide a function to be executed before a
 * call to replicateAll() when using bulk copy (BCP).
 */
public interface IBCPReplicateCallback {
  /**
   * Runs before replicateAll() when bulk copy is used.
   */
  void beforeReplicateAll();
}
