/*
 * Swaps the shared workflow engine for a test engine while a tagged test runs, then puts the saved
 * one back. replaceDependencies stores the current engine in a field and installs a
 * TestWorkflowEngineImpl built on the configured workflow directory. restoreDependencies
 * reinstalls that stored engine, so the same instance must run replaceDependencies first. The test
 * engine reports the test handler for every workflow type.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.workflow.engine.WorkflowEngine;
import com.elnovio.pl.system.workflow.engine.WorkflowEngineImpl;
import com.elnovio.pl.system.workflow.engine.WorkflowTestHelper;

import gw.testharness.TestBase;

import typekey.Workflow;
import typekey.WorkflowHandler;

public class WorkflowTagHandler implements EnvironmentTagHandler {

  /**
   * Stays null until replaceDependencies runs, so calling restoreDependencies first would pass
   * null to the setter.
   */
  WorkflowEngine engine = null;

  @Override
  public void replaceDependencies(final TestBase test) {
    engine = PLDependencies.getWorkflowEngine();
    TestWorkflowEngineImpl.init();
  }

  @Override
  public void restoreDependencies(final TestBase test) {
    PLDependencies.setWorkflowEngine(engine);
  }

  public static class TestWorkflowEngineImpl extends WorkflowEngineImpl {

    public static void init() {
      PLDependencies.setWorkflowEngine(new TestWorkflowEngineImpl(PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir()));
    }

    public TestWorkflowEngineImpl(final VirtualDirectory configDir) {
      super(configDir);
    }

    public WorkflowHandler getWorkflowHandler(final Workflow workflowEntityType) {
      return WorkflowHandler.TC_TEST.get();
    }

    @Override
    public void initializeWorkflowForStart(final entity.Workflow workflow) {
      // Only workflows whose handler is the test handler get stamped with the current system clock
      // time and recorded for test helpers. A null handler skips straight to normal start-up,
      // which runs in every case.
      if (workflow.getHandler() != null && workflow.getHandler().equals(WorkflowHandler.TC_TEST.get())) {
        InternalMethods.asWorkflowInternal(workflow).setTestTime(PLDependencies.getSystemClock().getDateTime());
        WorkflowTestHelper.setLastWorkflow(workflow);
      }
      super.initializeWorkflowForStart(workflow);
    }
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }
}
