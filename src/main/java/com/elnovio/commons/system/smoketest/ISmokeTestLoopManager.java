package com.elnovio.commons.system.smoketest;

/**
 * Decides how many times a perf action's test method runs.
 */
public interface ISmokeTestLoopManager {

  /**
   * Moves on to the next loop and tells whether looping is over.
   */
  boolean isDone();

  /**
   * Tells whether looping is over, without moving on.
   */
  boolean isDoneWithoutAdvance();

  /**
   * The number of loops started so far.
   */
  int getLoopCount();
}
