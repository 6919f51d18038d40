package com.elnovio.pl.performance.bcp;

import com.elnovio.testharness.IBCPReplicateCallback;

/**
 * Default implmentation of IBCPReplicateCallback that does nothing.  This can be overriden
 * by teams to set additional information when large data sets are replicated. 
 */
public class NullBCPReplicateCallback implements IBCPReplicateCallback {  
  /**
   * Shared instance; the class holds no state, so one copy serves all callers.
   */
  public static final NullBCPReplicateCallback INSTANCE = new NullBCPReplicateCallback();

  @Override
  public void beforeReplicateAll() {
    //noop
  }
}
