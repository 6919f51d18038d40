package com.elnovio.commons.system.smoketest;

/**
 * The loop of a perf action that runs by itself, outside a GMeter load test: a single loop.
 */
public class SmokeTestLoopManagerImpl implements ISmokeTestLoopManager {

  private int _loopIndex = 0;

  @Override
  public boolean isDone() {
    _loopIndex++;
    return isDoneWithoutAdvance();
  }

  @Override
  public boolean isDoneWithoutAdvance() {
    // The first isDone call moves the index to 1 and returns false. Every later call returns true,
    // so there is exactly one loop.
    return _loopIndex > 1;
  }

  @Override
  public int getLoopCount() {
    return _loopIndex;
  }
}
