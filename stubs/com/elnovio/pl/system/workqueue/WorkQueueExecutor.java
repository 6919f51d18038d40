// Stand-in for the platform's executor of a work queue's workers on this server.
package com.elnovio.pl.system.workqueue;

public interface WorkQueueExecutor {
  boolean waitTillAtLeastOneWorkerRan(long timeoutMillis) throws InterruptedException;

  /** Whether the workers stopped within the time. */
  boolean waitTillNoWorkersRunning(long timeoutMillis) throws InterruptedException;

  void addWorker();

  void logWorkersStackTraces(String message);
}
