/*
 * Shared failure record for a load test: runFailed, callable from any test thread, sets the failed
 * flag and wraps the cause in an exception whose message names the calling thread.
 */
package com.elnovio.commons.performance.gmeter;

public class GMeterRunMonitor {
  private boolean _failed = false;
  private Throwable _failureReason;

  public boolean hasFailed() {
    return _failed;
  }

  public Throwable getFailureReason() {
    return _failureReason;
  }

  public synchronized void runFailed(Throwable failureReason) {
    _failed = true;
    _failureReason = new ExceptionWithThreadName(failureReason);
  }
  
  private static class ExceptionWithThreadName extends Exception {
    public ExceptionWithThreadName(Throwable cause) {
      super(
        "Thread " + Thread.currentThread().getName() + " has failed: " + cause.getMessage(),
        cause);
    }
  }
}
