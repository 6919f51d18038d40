/*
 * Runs a queue's writer batch process and then waits for the queue's workers to drain the items it
 * created, logging timings for performance runs. runForPerfTest drives the sequence: look up the
 * queue, start it only if no workers are active, run the writer to completion, poll the database
 * until no non-failed work items remain, then log a summary. The finally block stops the queue
 * again only when this code started it, so the queue is left in the state it was found in. Failed
 * items count as finished for the wait and are reported separately in the summary.
 */
package gw.workqueue;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;

import entity.StandardWorkItem;
import entity.WorkItem;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.batchprocess.BatchProcessTestUtil;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

import java.text.SimpleDateFormat;
import java.util.Date;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;

/**
 * Utility methods primarily used for performance testing through Gosu batch processes
 */
@PublishInGosu
public class PerfWorkQueueTestUtil {
  public static void runForPerfTest(BatchProcessType queueType, long pollIntervalInMillis) throws AlreadyRunningException, InterruptedException {
    // The logging order matters: the start time is taken after this message, and every elapsed
    // figure in the final summary is measured from it.
    PLLoggerCategory.PERF_FRAMEWORK.info(String.format("Work queue perf: starting %s", queueType));

    long start = System.currentTimeMillis();
    WorkQueue workQueue = getWorkQueue(queueType);
    boolean wasStopped = startIfStopped(workQueue);
    try {
      int workItemsCreated = runWriter(queueType);
      long endWriter = System.currentTimeMillis();
      PLLoggerCategory.PERF_FRAMEWORK.info(String.format("Work queue perf: writer finished for %s", queueType));

      waitUntilWorkCompleted(workQueue, pollIntervalInMillis);
      long allItemsProcessed = System.currentTimeMillis();

      logQueueFinished(workQueue, start, endWriter, allItemsProcessed, workItemsCreated);
    } finally {
      // Runs even when the writer throws, so a failed writer does not leave a queue running that
      // this method started.
      stopIfWasStopped(workQueue, wasStopped);
    }
  }

  // ==================
  //
  // Private methods
  //
  // ==================

  private static WorkQueue getWorkQueue(final BatchProcessType queueType) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueType.getCode());
    if (workQueue == null) {
      // An unknown queue type is a hard failure, because every later step needs the queue's work
      // item type and name.
      PLLoggerCategory.PERF_FRAMEWORK.error("Could not find work queue for " + queueType + "; make sure it is present in your work queue configuration");
      throw new RuntimeException("Could not find work queue for " + queueType);
    }
    // Leftover items are only logged, not rejected, so waitUntilWorkCompleted will also wait for
    // them and the timings will include their processing.
    if (hasUnprocessedWorkItems(workQueue)) {
      PLLoggerCategory.PERF_FRAMEWORK.error(String.format("Work queue perf: %s has unprocessed items before writer has been run", queueType));
    }
    return workQueue;
  }

  private static boolean startIfStopped(WorkQueue workQueue) {
    DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
    // Zero active workers is taken to mean the queue is stopped. The returned flag is what lets
    // stopIfWasStopped undo only this method's own start.
    boolean stopped = manager.getActiveWorkersCount(workQueue.getQueueName()) == 0;
    if (stopped) {
      manager.startQueue(workQueue);
    }
    return stopped;
  }

  private static void stopIfWasStopped(WorkQueue workQueue, boolean wasStopped) throws InterruptedException {
    if (wasStopped) {
      PLDependencies.getDistributedWorkerManager().stopQueue(workQueue);
    }
  }

  private static int runWriter(BatchProcessType queueType) throws InterruptedException, AlreadyRunningException {
    // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
    int batchProcessTimeoutInMillis = 24 * 60 * 60 * 1000; // yes this is long :-|

    ProcessID processID = BatchProcessTestUtil.startAndWaitUntilWorkFinishedEndToEnd(queueType, batchProcessTimeoutInMillis);

    // check if the work item batch process finished successfully.
    ProcessStatus processStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(processID);
    // Two separate checks: the process as a whole can fail, or it can succeed while individual
    // operations fail. Either case aborts the perf run before any waiting.
    if (!processStatus.getSuccess()) {
      throw new RuntimeException("Process failed: " + queueType);
    }
    if (processStatus.getFailedOps() > 0) {
      throw new RuntimeException("Process '" + queueType + "' finished but " + processStatus.getFailedOps() + " operation(s) failed during its execution (see errors in the log).");
    }

    // Ops completed may be null
    return processStatus.getOpsCompleted() != null ? processStatus.getOpsCompleted().intValue() : 0;
  }

  /**
   * The loop has no overall timeout and ends only when no non-failed items remain. A poll interval
   * of 0 re-queries without pausing, and a negative one makes Thread.sleep throw
   * IllegalArgumentException.
   */
  private static void waitUntilWorkCompleted(WorkQueue workQueue, long pollIntervalInMillis) throws InterruptedException {
    while (hasUnprocessedWorkItems(workQueue)) {
      Thread.sleep(pollIntervalInMillis);
    }
  }

  private static void logQueueFinished(WorkQueue workQueue, long start, long endWriter, long allItemsProcessed, int workItemsCreated) {
    // The format only shows the time of day in the default time zone, so a run crossing midnight
    // shows an end time earlier than its start.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
    PLLoggerCategory.PERF_FRAMEWORK.info(String.format("Work queue perf: finished %s - start = %s, writer end = %s, done = %s, writer elapsed = %s, total elapsed = %s, total items = %d failed items = %d",
        workQueue.getQueueType(),
        format.format(new Date(start)),
        format.format(new Date(endWriter)),
        format.format(new Date(allItemsProcessed)),
        formatElapsed(endWriter - start),
        formatElapsed(allItemsProcessed - start),
        workItemsCreated,
        countFailedWorkItems(workQueue)));
  }

  private static boolean hasUnprocessedWorkItems(WorkQueue workQueue) {
    // NotEquals on FAILED matches every item that is not failed, so a queue holding only failed
    // items counts as finished.
    return !findWithFailed(workQueue, Relop.NotEquals).select().isEmpty();
  }

  private static int countFailedWorkItems(WorkQueue workQueue) {
    return findWithFailed(workQueue, Relop.Equals).select().getCount();
  }

  private static Query findWithFailed(WorkQueue workQueue, Relop relop) {
    IEntityType workItemType = workQueue.getWorkItemType();
    Query query = Queries.createQuery(workItemType);
    // The status property is resolved for the concrete work item type, so the same query builder
    // serves any queue's item entity.
    query.compare(WorkItem.STATUS_DYNPROP.get(workItemType), relop, WorkItemStatusType.TC_FAILED.get());
    // Standard Work Items - make sure we only return work items of the correct type
    if (((Object) workItemType).equals(StandardWorkItem.TYPE.get())) {
      // StandardWorkItem rows are shared by several queues, so without this filter another queue's
      // items would keep the wait loop running.
      query.compare(StandardWorkItem.QUEUETYPE_PROP.get(), Relop.Equals, workQueue.getQueueType());
    }
    return query;
  }

  private static String formatElapsed(long elapsedMillis) {
    // Splits the milliseconds into units by repeated mod and divide. For example, 3,723,456 ms
    // gives 456 ms, then 3723 s leaves 3 s, then 62 min leaves 2 min, then 1 h, so the result is
    // "01:02:03.456".
    long remaining = elapsedMillis;
    long millis = remaining % 1000L;
    remaining /= 1000L;
    long seconds = remaining % 60L;
    remaining /= 60L;
    long minutes = remaining % 60L;
    long hours = remaining /= 60L;

    // Hours are not wrapped at 24, so longer runs print more than two hour digits.
    return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
  }
}
