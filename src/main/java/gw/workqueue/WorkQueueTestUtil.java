/*
 * Helpers that tests use to drive work queues through the distributed worker manager. Each helper
 * looks up a queue by name or batch process type code, runs its writer, starts workers, waits
 * until no worker is running, and then stops the queue. The writer runs either end to end through
 * the batch process manager or directly in the calling thread. Waits are bounded by one day. The
 * manager itself is started and stopped only when it was not already running, and the profiler's
 * background executor is flushed after each worker run. Other helpers count the items left in a
 * queue and clear stored queue state between tests.
 */
package gw.workqueue;

import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.PollingTimer;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueExecutor;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;
import com.elnovio.pl.system.workqueue.WorkQueueWriterBatchProcess;
import com.elnovio.pl.system.workqueue.config.WorkerConfigXmlNode;

import entity.StandardWorkItem;
import entity.WorkQueueState;

import gw.api.system.server.Runlevel;
import gw.batchprocess.BatchProcessTestUtil;
import gw.entity.IEntityType;

import java.io.Serializable;
import java.util.concurrent.TimeoutException;

import typekey.BatchProcessType;

/**
 * Utility methods used primarily in unit tests for running and controlling work queues.
 */
public class WorkQueueTestUtil {

  /**
   * 86,400,000 ms, used as the bound for every wait in this class.
   */
  private static final long MSECS_IN_DAY = 24 * 60 * 60 * 1000L;// msecs in day

  public static boolean waitUntilRunning(WorkQueueExecutor executor) {
    try {
      // An interrupt is turned into a false return, so the caller cannot tell it apart from a
      // timeout.
      return executor.waitTillAtLeastOneWorkerRan(MSECS_IN_DAY);
    } catch (InterruptedException e) {
      return false;
    }
  }

  /**
   * Returns false in three cases: the queue name is unknown, no single executor appears within a
   * day, or the executor lookup returns null. Otherwise the result is that of the executor wait.
   */
  public static boolean waitUntilWorkDone(String queueName) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueName);
    if (workQueue == null) {
      return false;
    }

    WorkQueueExecutor executor = null;
    try {
      executor = PLDependencies.getDistributedWorkerManager().waitSingleExecutor(workQueue, MSECS_IN_DAY);
    } catch (TimeoutException e) {
      return false;
    }
    if (executor == null) {
      return false;
    }
    return waitUntilWorkDone(executor);
  }

  public static boolean waitUntilWorkDone(WorkQueueExecutor executor) {
    try {
      return executor.waitTillNoWorkersRunning(MSECS_IN_DAY);
    } catch (InterruptedException e) {
      return false;
    }
  }

  /**
   * Every attribute is stored as text, so an instance count of 3 becomes "3".
   */
  public static WorkerConfigXmlNode createWorker(int instances, String env, String server) {
    WorkerConfigXmlNode worker = new WorkerConfigXmlNode();
    worker.setAttributeValue(WorkerConfigXmlNode.ENV, env);
    worker.setAttributeValue(WorkerConfigXmlNode.SERVER, server);
    worker.setAttributeValue(WorkerConfigXmlNode.INSTANCES, Integer.toString(instances));
    return worker;
  }

  public static boolean isWorkQueue(BatchProcessType batchProcessType) {
    // The batch process type code doubles as the queue name, so a type counts as a work queue
    // exactly when a queue is registered under that code.
    return PLDependencies.getDistributedWorkerManager().getWorkQueue(batchProcessType.getCode()) != null;
  }

  public static void startWriterViaBatchProcessManagerThenWorkersAndWaitUntilWorkFinishedThenStop(BatchProcessType batchProcessType, Serializable... args) throws InterruptedException, AlreadyRunningException {
    // Runs the writer end to end through the batch process manager, with the one-day timeout and
    // the given arguments. For a plain batch process, nothing more happens after this call.
    BatchProcessTestUtil.startAndWaitUntilWorkFinishedEndToEnd(batchProcessType, MSECS_IN_DAY, args);

    // for work queues, also run the workers on the items the writer created
    if (isWorkQueue(batchProcessType)) {
      restartWorkersAndWaitUntilWorkFinishedThenStop(batchProcessType);
    }
  }

  public static void startWriterThenWorkersAndWaitUntilWorkFinishedThenStop(BatchProcessType queueType, Object... args) throws InterruptedException {
    startWriterThenWorkersAndWaitUntilWorkFinishedThenStop(queueType.getCode(), args);
  }

  public static void startWriterThenWorkersAndWaitUntilWorkFinishedThenStop(String queueName, Object... args) throws InterruptedException {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueName);
    startWriterThenWorkersAndWaitUntilWorkFinishedThenStop(workQueue, args);
  }

  public static void startWriterThenWorkersAndWaitUntilWorkFinishedThenStop(WorkQueue workQueue, Object... args) throws InterruptedException {
    // The arguments pick the targets, and the writer runs synchronously in this thread, so all
    // items exist before any worker is started.
    WorkQueueTargetFinder finder = workQueue.getFinder(args);
    WorkItemCreator creator = workQueue.getWorkItemCreator();
    WorkQueueWriterBatchProcess writer = new WorkQueueWriterBatchProcess(workQueue.getQueueType(), finder, creator);
    writer.run();
    restartWorkersAndWaitUntilWorkFinishedThenStop(workQueue);
  }

  /**
   * Items are written but left unprocessed. A later call such as
   * restartWorkersAndWaitUntilWorkFinishedThenStop can then process them.
   */
  public static void startWriterNoWorkers(WorkQueue workQueue, long timeOut, Object... args) throws InterruptedException {
    WorkQueueTargetFinder finder = workQueue.getFinder(args);
    WorkItemCreator creator = workQueue.getWorkItemCreator();
    WorkQueueWriterBatchProcess writer = new WorkQueueWriterBatchProcess(workQueue.getQueueType(), finder, creator);
    writer.run();
  }

  public static void stopAndWaitUntilStopped(BatchProcessType queueType) {
    stopAndWaitUntilStopped(queueType.getCode());
  }

  /**
   * Returns false for an unknown queue or when interrupted while stopping, and true once stopQueue
   * has returned.
   */
  public static boolean stopAndWaitUntilStopped(String queueName) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueName);
    if (workQueue == null) {
      return false;
    }
    try {
      PLDependencies.getDistributedWorkerManager().stopQueue(workQueue);
      return true;
    } catch (InterruptedException e) {
      return false;
    }
  }

  public static boolean hasAtLeastOneWorkerRunning(BatchProcessType queueType) {
    return PLDependencies.getDistributedWorkerManager().getActiveWorkersCount(queueType.getCode()) > 0;
  }

  public static void restartWorkersAndWaitUntilWorkFinishedThenStop(BatchProcessType queueType) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueType.getCode());
    restartWorkersAndWaitUntilWorkFinishedThenStop(workQueue);
  }

  public static void restartWorkersAndWaitUntilWorkFinishedThenStop(WorkQueue workQueue) {
    DistributedWorkerManager workManager = PLDependencies.getDistributedWorkerManager();
    // The manager's original state is recorded so that the finally block stops it only if this
    // call started it.
    boolean managerWasStarted = workManager.isStarted();
    try {

      if (!managerWasStarted) {
        // The manager is started empty with no polling notification, so only the queue started on
        // the next line gets workers.
        workManager.startEmpty(PollingTimer.PollingStrategy.NO_NOTIFICATION);
      }

      workManager.startQueue(workQueue);
      notifyAndWaitTillFinished(workQueue);
    } finally {
      // Runs even after an error, so later tests do not inherit running workers. Any exception
      // from the manager's stop is swallowed so it cannot hide the original failure.
      stopAndWaitUntilStopped(workQueue.getQueueName());
      if (!managerWasStarted) {
        try {
          workManager.stop();
        } catch (Exception e) {
          // ignore
        }
      }
      ProfilerBackground.flushExecutor();
    }
  }

  //
  // Adds a worker to the queue's executor and waits until no workers are running.
  //
  private static void notifyAndWaitTillFinished(WorkQueue workQueue) {
    DistributedWorkerManager workManager = PLDependencies.getDistributedWorkerManager();

    //Notify the queue - have to find queue executor from queue
    try {
      // A null executor means the queue has no executor to add a worker to, which the error
      // message ties to a worker count of zero.
      WorkQueueExecutor executor = workManager.waitSingleExecutor(workQueue, MSECS_IN_DAY);
      if (executor == null) {
        throw new IllegalStateException("Could not find executor for queue " + workQueue + ". Check that this work queue has non-zero workers configured.");
      }
      executor.addWorker();

      // A false result means workers were still running after a day. Their stack traces are logged
      // before the test is failed.
      if (!executor.waitTillNoWorkersRunning(MSECS_IN_DAY)) {
        executor.logWorkersStackTraces("One or more workers did not finish");
        throw new Error("Distributed workers never finished");
      }
    } catch (InterruptedException e) {
      // Interruption and timeout are rethrown as Error, so a caller's catch (Exception) blocks do
      // not absorb them.
      throw new Error("Thread was interrupted");
    } catch (TimeoutException e) {
      throw new Error(e);
    }
    PLLoggerCategory.WORK_QUEUE.info("All workers have finished.");
  }

  public static void waitUntilWorkFinishedForAlreadyRunningWorkQueue(BatchProcessType queueType) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueType.getCode());
    waitUntilWorkFinishedForAlreadyRunningWorkQueue(workQueue);
  }

  public static void waitUntilWorkFinishedForAlreadyRunningWorkQueue(WorkQueue workQueue) {
    try {
      // Does not start the queue: it assumes workers are already active and only adds one and
      // waits. The finally block still stops the queue.
      notifyAndWaitTillFinished(workQueue);
    } finally {
      stopAndWaitUntilStopped(workQueue.getQueueName());
      ProfilerBackground.flushExecutor();
    }
  }

  public static int getNumItemsInQueue(BatchProcessType queueType) {
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getWorkQueue(queueType.getCode());
    return getNumItemsInQueue(workQueue);
  }

  public static int getNumItemsInQueue(WorkQueue workQueue) {
    IEntityType workItemType = workQueue.getWorkItemType();
    // Counts rows of the work item type regardless of status, so failed items keep this count
    // above zero.
    Query q = new QueryImpl(workItemType);

    // Standard Work Items - make sure we only count work items of this queue's type
    if (workItemType == StandardWorkItem.TYPE.get()) {
      q.getPrimaryTableObject().getRestriction().compareEquals(StandardWorkItem.QUEUETYPE_PROP.get(), workQueue.getQueueType(), true);
    }

    return q.getProcessor().getCount();
  }

  public static boolean haveAllItemsBeenProcessed(BatchProcessType queueType) {
    return getNumItemsInQueue(queueType) == 0;
  }

  public static boolean haveAllItemsBeenProcessed(WorkQueue workQueue) {
    return getNumItemsInQueue(workQueue) == 0;
  }

  /**
   * Waits until all items for this queue have been processed.  Will startup or shutdown work queues as necessary.
   */
  public static void waitForWorkItemsProcessed(BatchProcessType queueType) {
    // Past the NODAEMONS run level the queue is already running. Otherwise the manager and workers
    // have to be started here.
    if (InitTab.getInstance().getRunLevel().isLater(Runlevel.NODAEMONS)) {
      // run level is past NODAEMONS: the queue is already running, just wait for it to finish
      waitUntilWorkFinishedForAlreadyRunningWorkQueue(queueType);
      stopAndWaitUntilStopped(queueType);
    } else {
      // otherwise the workers have to be started explicitly
      restartWorkersAndWaitUntilWorkFinishedThenStop(queueType);
    }
  }

  /**
   * Resets the state associated with work queues (this is typically used by a test before running a queue for each test)
   */
  public static void resetWorkQueueState() {
    // Deletes every WorkQueueState row, for all queues at once.
    new DeleteBuilder(WorkQueueState.TYPE.get()).execute();
  }
}
