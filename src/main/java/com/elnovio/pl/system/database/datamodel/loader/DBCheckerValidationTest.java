/*
 * Integration test that starts a staging-table import batch process built with forceFail. It polls
 * the process status for up to 600 seconds until the process is complete, then asserts with
 * assertGreaterThan against 0 on the process's failed-operation count.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import static gw.testharness.v3.PLAssertions.assertGreaterThan;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.staging.impl.LoadedTableImportBatchProcessParams;

import gw.api.tools.ProcessID;
import gw.testharness.TestBase;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.junit.Assert;

import typekey.BatchProcessType;
import typekey.LoadCommandType;

public class DBCheckerValidationTest extends TestBase {
  public void testIntegrityCheckAndLoadWithFail() throws Exception {
    Serializable processParams[] = new Serializable[]{new LoadedTableImportBatchProcessParams.Builder()
            .withType(LoadCommandType.TC_SOURCELOADED).withClearErrorTable(true).withPopulateExclusionTable(false)
            .withUpdateDBStatsWithEstimates(false).withAllowRefsToExistingNonAdminRows(true).withNumThreads(1).forceFail().build()};
    ProcessID processID = PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_STAGINGTABLEIMPORT, processParams);

    waitAndAssert("Timed out waiting for batch process to complete", true,
            () -> PLDependencies.getBatchProcessManager().batchProcessStatus(processID).isComplete(), 600);

    assertGreaterThan(0, PLDependencies.getBatchProcessManager().batchProcessStatus(processID).getFailedOps());
  }


  /**
   * Calls the callable, then sleeps one second and retries while the deadline has not passed and
   * the result differs from the expected value. The assertion compares the last value seen. A null
   * from the callable throws NullPointerException at equals. If the deadline has already passed,
   * the callable is never called, result stays null and the assertion fails.
   */
  private <T> void waitAndAssert(String message, T expectedValue, Callable<T> actualValueRetProc, int timeoutSeconds) throws Exception {
    long stopWaitTime = System.currentTimeMillis() + (timeoutSeconds * 1000);
    T result = null;
    while ((System.currentTimeMillis() < stopWaitTime) && (!(result = actualValueRetProc.call()).equals(expectedValue))) {
      Thread.sleep(1000);
    }
    Assert.assertEquals(message, expectedValue, result);
  }
}
