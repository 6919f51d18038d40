// Stand-in for the platform's batch process that writes a work queue's items: the stand-in platform has no work
// queues, so a run writes no items.
package com.elnovio.pl.system.workqueue;

import typekey.BatchProcessType;

public class WorkQueueWriterBatchProcess implements Runnable {
  private final BatchProcessType _queueType;
  private final WorkQueueTargetFinder _finder;
  private final WorkItemCreator _creator;

  public WorkQueueWriterBatchProcess(BatchProcessType queueType, WorkQueueTargetFinder finder, WorkItemCreator creator) {
    _queueType = queueType;
    _finder = finder;
    _creator = creator;
  }

  public void run() {
    com.elnovio.pl.system.logging.PLLoggerCategory.WORK_QUEUE.info("Writer of " + _queueType + " ran");
  }
}
