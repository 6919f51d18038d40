/*
 * Base for tests that run a real server on top of the database test base. It has hooks that
 * install production dependency sets, start the server and bring it to the NODAEMONS run level,
 * and stop it again by dropping the service token and stopping cache background threads. A service
 * token for the system user is set after start, and again in setUp whenever none is present.
 * Subclasses supply the dependency initializer used in setupDependencies and teardownDependencies.
 * The distributed worker manager helpers stop the workers and then fail the test if any work queue
 * item raised exceptions or any workflow ended in the error state.
 */
package com.elnovio.testharness;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ProductionMetadataDependencySet;
import com.elnovio.pl.system.dependency.ProductionPLDependencySet;
import com.elnovio.pl.system.dependency.ProductionServerDependencySet;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;

import entity.InstrumentedWorkerTask;
import entity.Workflow;
import entity.WorkflowLogEntry;
import entity.WorkflowTextLog;

import gw.api.database.IQueryBeanResult;
import gw.api.system.server.Runlevel;
import org.apache.commons.collections.bag.HashBag;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import typekey.BatchProcessType;
import typekey.WorkflowState;

/**
 * This is an overall base class for server tests.  All unit tests in the platform which involve starting the server should extend this class.
 *
 */
public abstract class AbstractServerTest extends AbstractDatabaseTest {

  public AbstractServerTest(String name) {
    super(name);
  }

  /**
   * Installs the production metadata, server and PL dependency sets and then the product set. It
   * then turns on error logging in the system configuration before starting it.
   */
  protected void setupDependenciesBeforeStartServer() throws Exception {
    ProductionMetadataDependencySet.setDependencies();
    ProductionServerDependencySet.setDependencies();
    ProductionPLDependencySet.setDependencies();
    getTestDependencyEnvironment().setProductDependencySet();
    ServerDependencies.getSystemConfiguration().setLogErrors(true);
    ServerDependencies.getSystemConfiguration().start();
  }

  /**
   * Defaults to false; a subclass overrides this to ask for real rules.
   */
  protected boolean shouldRunWithRealRules() {
    return false;
  }

  /**
   * The token is created only after doStartServer returns, once the run level is NODAEMONS, and it
   * is bound to the system user.
   */
  protected void startServerBeforeSetupData() throws Exception {
    doStartServer();
    PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(getSystemUserId()));
  }

  protected void setUp() throws Exception {
    super.setUp();
    // Only fills a missing token, so a token already set by startServerBeforeSetupData or by a
    // test is kept.
    if (PLDependencies.getCommonDependencies().getServiceToken() == null) {
      PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(getSystemUserId()));
    }
  }


  protected void stopServerAfterTeardownData() throws Exception {
    doStopServer();
  }

  /**
   * A new helper is built on each call, bound to the current test environment.
   */
  private SampleDataImportHelper getImportHelper() {
    return new SampleDataImportHelper(getTestEnvironment());
  }

  protected void importSampleData()
      throws Exception {
    getImportHelper().importSampleData();
  }

  protected void importSystemData()
      throws Exception {
    getImportHelper().importSystemData();
  }

  /**
   * Data for an upgrade is just the sample data.
   */
  protected void generateDataForUpgrade() throws Exception {
    importSampleData();
  }

  protected void teardownSmokeTestDependencies() throws Exception {
    // noop
  }

  /**
   * Starts the server outside a servlet container if needed, then brings it to the NODAEMONS run level.
   */
  protected void doStartServer() throws Exception {
    // A failed start is rethrown only while the server is still at or below ELNOVIO_STARTUP. If
    // it is already further along, the failure is swallowed and the run level is adjusted below.
    try {
      if (!InitTab.isUsingServletContainer()) {
        InitTab.getInstance().startOutsideServletContainer();
      }
    } catch (Exception e) {
      // a failure is ignored if the server is already past ELNOVIO_STARTUP
      if (!InitTab.getInstance().getRunLevel().isLater(Runlevel.ELNOVIO_STARTUP)) {
        throw e;
      }
    }

    // Moves to NODAEMONS from whatever level the start left, and skips the call when the server is
    // already there.
    if (!InitTab.getInstance().getRunLevel().equals(Runlevel.NODAEMONS)) {
      InitTab.getInstance().setRunLevel(Runlevel.NODAEMONS);
    }
  }


  protected void doStopServer() throws Exception {
    // The finally block stops the cache background threads even when clearing the token or
    // lowering the run level throws.
    try {
      PLDependencies.getCommonDependencies().setServiceToken(null);
      shutdownServerIfStarted();
    } finally {
      PLDependencies.getGlobalCache().stopCacheBackgroundThreads();
    }
  }

  /**
   * The superclass setup runs first, then the subclass's initializer adds server dependencies on
   * top of it.
   */
  protected void setupDependencies() throws Exception {
    super.setupDependencies();
    getServerTestDependenciesInitializer().setupDependencies();
  }

  /**
   * Teardown keeps the same order as setup: superclass first, then the initializer.
   */
  protected void teardownDependencies() throws Exception {
    super.teardownDependencies();
    getServerTestDependenciesInitializer().teardownDependencies();
  }

  /**
   * The sub-class can return the ServerTestDependenciesInitializer
   *
   * @return - the ServerTestDependenciesInitializer for the server tests
   */
  protected abstract com.elnovio.testharness.ServerTestDependenciesInitializer getServerTestDependenciesInitializer();

  /**
   * Starts the Distributed Worker Manager.
   *
   * @throws Exception
   */
  protected final void startDistributedWorkerManager() throws Exception {
    PLDependencies.getDistributedWorkerManager().start();
  }

  /**
   * Stops the Distributed Worker Manager and fails if any work queue items or workflows ended in error.
   *
   * @throws Exception
   */
  protected final void stopDistributedWorkerManager() throws Exception {
    // Both checks below run only after the manager has stopped.
    PLDependencies.getDistributedWorkerManager().stop();


    StringWriter stringWriter = new StringWriter();
    PrintWriter err = new PrintWriter(stringWriter);
    checkWorkQueuesWithFailedItems(err);
    checkWorkflowsWithErrors(err);
    // Each check writes only when it finds a problem, so an empty buffer after flushing means no
    // failures. Any text written becomes the assertion message.
    err.flush();
    String errorString = stringWriter.toString();
    assertTrue("Work queue errors occurred: " + errorString, errorString.length() == 0);
  }

  private void checkWorkflowsWithErrors(PrintWriter err) {
    // Prints each workflow whose state equals the error typekey, followed by its ordered log
    // entries with date and localized message. A text log entry also gets its description when one
    // is set.
    QueryImpl query = new QueryImpl(Workflow.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(Workflow.STATE_PROP.get(), WorkflowState.TC_ERROR.get(), false);
    IQueryBeanResult processor = query.getProcessor();
    for (Iterator iter = processor.iterator(); iter.hasNext();) {
      Workflow workflow = (Workflow) iter.next();
      err.println("Workflow " + workflow.getSubtype() + " is in the \"error\" state. Log:");
      WorkflowLogEntry[] logEntries = InternalMethods.asWorkflowInternal(workflow).getOrderedLogEntries();
      for (int i = 0; i < logEntries.length; i++) {
        WorkflowLogEntry logEntry = logEntries[i];
        err.print("  " + logEntry.getLogDate() + ": " + logEntry.getLocalizeMessage());
        if (logEntry instanceof WorkflowTextLog) {
          if (((WorkflowTextLog) logEntry).getDescription() != null) {
            err.print(" - " + ((WorkflowTextLog) logEntry).getDescription());
          }
          err.println();
        }
      }
    }
  }

  private void checkWorkQueuesWithFailedItems(PrintWriter err) {
    // Check any Distributed Workers - in particular if there were any errors
    QueryImpl query = new QueryImpl(InstrumentedWorkerTask.TYPE.get());
    // Selects only tasks with more than zero exceptions.
    query.getPrimaryTableObject().getRestriction().compare(InstrumentedWorkerTask.EXCEPTIONS_PROP.get(), Relop.GT_RELOP, 0, false);
    IQueryBeanResult processor = query.getProcessor();
    HashBag failureHistogram = new HashBag();
    for (Iterator iter = processor.iterator(); iter.hasNext();) {
      InstrumentedWorkerTask task = (InstrumentedWorkerTask) iter.next();
      // HashBag.add with a count adds that many copies, so the bag's count for a work queue is the
      // sum of its tasks' exceptions; two tasks on one queue with 2 and 3 exceptions report 5
      // failures.
      failureHistogram.add(task.getInstrumentedWorkExecutor().getWorkQueueID(), task.getExceptions());
    }
    if (!failureHistogram.isEmpty()) {
      err.println("Found work queues whose items encountered errors:");
      // uniqueSet yields each work queue once, so each queue gets one summary line.
      for (Iterator iter = failureHistogram.uniqueSet().iterator(); iter.hasNext();) {
        BatchProcessType workQueueID = (BatchProcessType) iter.next();
        int numFailures = failureHistogram.getCount(workQueueID);
        err.println("  Work queue " + workQueueID + ": " + numFailures + " failures.");
      }
    }

  }

}
