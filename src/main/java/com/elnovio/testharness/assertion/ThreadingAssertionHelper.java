package com.elnovio.testharness.assertion;

/**
 * <p> Assertions to help writing threaded tests.
 */
public class ThreadingAssertionHelper {

  public interface Condition {
    public boolean evaluate();
  }

  /**
   * Pause until condition is true or the timeout is reached (in seconds).  If the timeout is reached before
   * the condition is true, then IllegalStateException is thrown.
   */
  public void waitFor(String description, int timeoutSeconds, Condition condition) {
    waitFor(description, timeoutSeconds, 1000, condition);
  }

  /**
   * Pause until condition is true or the timeout is reached (in seconds).  If the timeout is reached before
   * the condition is true, then IllegalStateException is thrown.
   */
  public void waitFor(String description, int timeoutSeconds, long interval, Condition condition) {
    // timeoutSeconds * 1000 is evaluated as int before widening, so it overflows above about
    // 2,147,483 seconds.
    long timeoutMillis = timeoutSeconds * 1000;
    long start = System.currentTimeMillis();
    // The condition is checked before any sleep, so one already true returns at once. A sleep runs
    // after the timeout check, so the total wait can exceed the timeout by up to one interval.
    while (!condition.evaluate()) {
      if (System.currentTimeMillis() - start > timeoutMillis) {
        throw new IllegalStateException("wait for " + description + " timed out after " + timeoutSeconds + " second(s)");
      }

      try {
        Thread.sleep(interval);
      } catch (InterruptedException e) {
        // retry
      }
    }
  }
}
