package com.elnovio.commons.performance.gmeter;

/**
 * A runtime exception to be thrown when a test is finished
 * with the loop() method but needs to jump out of the loop.
 */
public class LoopHaltException extends RuntimeException {
  /**
   * Caught by the loop runner to end iteration early rather than as an error.
   */
  public LoopHaltException() {
    super();
  }
}
