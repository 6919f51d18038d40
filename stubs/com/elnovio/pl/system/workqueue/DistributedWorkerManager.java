// Stand-in for the platform's manager of the workers of the work queues, started and stopped with the server.
package com.elnovio.pl.system.workqueue;

import com.elnovio.pl.system.dependency.Startable;

public interface DistributedWorkerManager extends Startable {
  boolean isStarted();

  /** Starts the manager with no queue running. */
  void startEmpty(PollingTimer.PollingStrategy pollingStrategy);

  /** The queue of the name, or null. */
  WorkQueue getWorkQueue(String queueName);

  void startQueue(WorkQueue workQueue);

  void stopQueue(WorkQueue workQueue) throws InterruptedException;

  int getActiveWorkersCount(String queueName);

  /** The executor of the queue on this server, once there is one; null if the queue has no workers. */
  WorkQueueExecutor waitSingleExecutor(WorkQueue workQueue, long timeoutMillis) throws java.util.concurrent.TimeoutException;
}
