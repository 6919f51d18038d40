/*
 * Runs a batch process of the given type through the work-queue test helper, blocking until its
 * work finishes and the workers stop.
 */
package com.elnovio.api.tools;

import com.elnovio.pl.system.exception.AlreadyRunningException;

import gw.workqueue.WorkQueueTestUtil;

import typekey.BatchProcessType;

public class TestingBatchProcessRunner {

  public static void runAndWaitForBatchProcess(BatchProcessType bpType) {
    try {
      WorkQueueTestUtil.startWriterViaBatchProcessManagerThenWorkersAndWaitUntilWorkFinishedThenStop(bpType);
    } catch ( InterruptedException e ) {
      // Both checked failures are rethrown unchecked with the original as cause, so callers need
      // no throws clause.
      throw new RuntimeException(e);
    } catch ( AlreadyRunningException e ) {
      throw new RuntimeException(e);
    }
  }

}
