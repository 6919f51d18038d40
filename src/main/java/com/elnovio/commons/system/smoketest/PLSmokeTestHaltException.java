package com.elnovio.commons.system.smoketest;

/**
 * Stops a smoke test or perf run that cannot go on, such as when its results can no longer be
 * written.
 */
public class PLSmokeTestHaltException extends RuntimeException {

  /**
   * Unchecked, so it passes through test code without throws clauses. Keep the cause.
   */
  public PLSmokeTestHaltException(String message, Throwable cause) {
    super(message, cause);
  }
}
