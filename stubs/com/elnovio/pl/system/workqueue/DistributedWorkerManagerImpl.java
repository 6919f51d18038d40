// Stand-in for the platform's manager of work queue workers: the stand-in application has no work queues, so it only
// keeps whether it is started.
package com.elnovio.pl.system.workqueue;

import com.elnovio.pl.system.dependency.PLDependencies;

public class DistributedWorkerManagerImpl implements DistributedWorkerManager {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setDistributedWorkerManager(new DistributedWorkerManagerImpl());
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }

  public void startEmpty(PollingTimer.PollingStrategy pollingStrategy) {
    _started = true;
  }

  /** The stand-in application configures no work queue. */
  public WorkQueue getWorkQueue(String queueName) {
    return null;
  }

  public void startQueue(WorkQueue workQueue) {
    throw new IllegalArgumentException("No work queue " + workQueue.getQueueName() + " is configured");
  }

  public void stopQueue(WorkQueue workQueue) {
  }

  public int getActiveWorkersCount(String queueName) {
    return 0;
  }

  public WorkQueueExecutor waitSingleExecutor(WorkQueue workQueue, long timeoutMillis) {
    return null;
  }
}
