package gw.batchprocess;

import com.google.common.base.Stopwatch;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;
import gw.pl.exception.GWLifecycleException;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;

/**
 * Utility functions for testing batch processes.
 */
public class BatchProcessTestUtil
{
  /**
   * Starts the given batch process and waits until {@linkplain BatchProcessManager#batchProcessStatus} reports
   * it as complete, or throws once the timeout expires.
   * Maintenance-only processes are run at the NODAEMONS run level.
   */
  public static ProcessID startAndWaitUntilWorkFinishedEndToEnd(BatchProcessType batchProcessType, long timeOutMillis, Serializable... args) throws InterruptedException, AlreadyRunningException {
    try {
      Runlevel originalRunLevel = InitTab.getInstance().getRunLevel();

      // maintenance-only processes have to run at NODAEMONS
      boolean needsNoDaemons = batchProcessType.hasCategory(BatchProcessTypeUsage.TC_MAINTENANCEONLY.get()) && originalRunLevel.isLater(Runlevel.NODAEMONS);
      try {
        if (needsNoDaemons) {
          InitTab.getInstance().setRunLevel(Runlevel.NODAEMONS);
        }
        ProcessID pid = PLDependencies.getBatchProcessManager().startBatchProcess(batchProcessType, args);
        waitForCompletion(pid, TimeUnit.MILLISECONDS, timeOutMillis);
        return pid;
      } finally {
        if (needsNoDaemons) {
          InitTab.getInstance().setRunLevel(originalRunLevel);
        }
      }
    } catch (GWLifecycleException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Starts the given process, waits for it to complete and throws if it failed
   * or if any of its operations failed.
   */
  public static void startAndWaitForSuccess(BatchProcessType batchProcessType, int timeoutInSeconds) throws InterruptedException, AlreadyRunningException {
    // Seconds become milliseconds in int arithmetic, so very large timeouts overflow.
    ProcessID pid = startAndWaitUntilWorkFinishedEndToEnd(batchProcessType, timeoutInSeconds * 1000);
    ProcessStatus processStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(pid);
    // Checks overall success first, then operation failures, so a failed process reports the first
    // message.
    if (!processStatus.getSuccess()) {
      throw new RuntimeException("Process failed: " + batchProcessType);
    }
    if (processStatus.getFailedOps() > 0) {
      throw new RuntimeException("Process '" + batchProcessType + "' finished but " + processStatus.getFailedOps() + " operation(s) failed during its execution (see errors in the log).");
    }
  }

  /**
   * Given a ProcessId, wait for the ProcessStatus to become complete or throw an exception after timeout expires.
   */
  public static ProcessStatus waitForCompletion(ProcessID pid, TimeUnit timeUnit, long timeout) throws InterruptedException {
    return waitForCompletion(pid, PLDependencies.getBatchProcessManager(), timeUnit, timeout);
  }

  public static ProcessStatus waitForCompletion(ProcessID pid, BatchProcessManager batchProcessManager, TimeUnit timeUnit, long timeout) throws InterruptedException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    while (true) {
      ProcessStatus status = batchProcessManager.batchProcessStatus(pid);
      // A null status means the manager does not know the pid, which waiting can never fix.
      if (status == null) {
        throw new IllegalArgumentException("Process " + pid + " not found");
      }
      if (status.isComplete()) {
        return status;
      }
      // On timeout, termination is requested before throwing so the process does not keep running
      // after the test.
      if (stopwatch.elapsed(timeUnit) > timeout) {
        batchProcessManager.requestTermination(pid);
        throw new RuntimeException("Process still running after " + timeUnit.toSeconds(timeout) + " seconds");
      }
      // Polls every 100 ms; the timeout check happens only between polls.
      Thread.sleep(100L);
    }
  }
}
