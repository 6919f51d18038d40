/*
 * Waits for one batch process to complete by polling its status through
 * ThreadingAssertionHelper.waitFor until it reports complete or the timeout passes. finishes
 * returns the status read after the wait, and succeeds builds on finishes, failing with the
 * process id and failure reason when that status is not a success.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.tools.ProcessID;
import gw.api.webservice.maintenanceTools.ProcessStatus;

import org.junit.Assert;

public class BatchProcessAssertionHelper {

  private long _processId;
  private int _timeout;

  public BatchProcessAssertionHelper(long processId, int timeout) {
    _processId = processId;
    _timeout = timeout;
  }

  public void succeeds() {
    ProcessStatus processStatus = finishes();
    if (!processStatus.getSuccess()) {
      Assert.fail("batch process should have finished successfully: " + _processId + " " + processStatus.getFailureReason());
    }
  }

  public ProcessStatus finishes() {
    final ProcessID id = new ProcessID(_processId);

    new ThreadingAssertionHelper().waitFor("process finishes: " + _processId, _timeout, new ThreadingAssertionHelper.Condition() {
      @Override
      public boolean evaluate() {
        // Each poll asks the batch process manager afresh and prints any detailed status, so
        // progress shows while waiting.
        ProcessStatus processStatus = PLDependencies.getBatchProcessManager().batchProcessStatus(id);
        String status = processStatus.getDetailedStatus();
        if (status != null)
          System.out.println("process " + processStatus.getType() + " " + _processId + ": " + status);
        
        return isCompletedStatus(processStatus);
      }
    });

    // Reads the status once more after the wait, so the caller gets the state at return time
    // rather than the last polled one.
    return PLDependencies.getBatchProcessManager().batchProcessStatus(id);
  }

  private boolean isCompletedStatus(ProcessStatus idStatus) {
    return idStatus.isComplete();
  }
}
