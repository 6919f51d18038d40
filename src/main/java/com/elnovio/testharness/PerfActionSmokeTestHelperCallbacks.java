/*
 * Adds perf-action data to the test-base smoke-test callbacks: loop manager, branch context, user
 * delays and server target. Each getter forwards to the wrapped action at call time, so it
 * reflects that action's current state.
 */
package com.elnovio.testharness;

import com.elnovio.commons.system.smoketest.BranchContext;
import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;

public class PerfActionSmokeTestHelperCallbacks extends TestBaseSmokeTestHelperCallbacks {
  /**
   * Kept with its AbstractPerfAction type so the getters below can call perf-action methods
   * directly.
   */
  private AbstractPerfAction _perfAction;

  public PerfActionSmokeTestHelperCallbacks(AbstractPerfAction perfAction) {
    super(perfAction);
    _perfAction = perfAction;
  }

  public ISmokeTestLoopManager getLoop() {
    return _perfAction.getLoop();
  }

  public BranchContext getBranchContext() {
    return _perfAction.getBranchContext();
  }

  public int getUserDelayFactor() {
    return _perfAction.getUserDelayFactor();
  }

  public int getUserDelay() {
    return _perfAction.getUserDelay();
  }

  public String getServerTarget() {
    return _perfAction.getServerTarget();
  }
}
