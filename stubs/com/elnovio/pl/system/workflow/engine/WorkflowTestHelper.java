// Stand-in for the platform's workflow test helper: checks on the workflow that the test workflow engine started last.
// The workflow engine and its process definitions are not here, so no workflow offers a trigger. The verify methods
// answer null when the check holds, else what was found instead.
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Workflow;

import java.time.Duration;
import java.util.Date;

public class WorkflowTestHelper {
  private static volatile Workflow _lastWorkflow;

  public static void setLastWorkflow(Workflow workflow) {
    _lastWorkflow = workflow;
  }

  public String verifyStarted(String workflowType) {
    Workflow workflow = _lastWorkflow;
    if (workflow == null) {
      return "No workflow has started";
    }
    return workflowType.equals(workflow.getSubtype()) ? null : "The last workflow started is a " + workflow.getSubtype();
  }

  public String verifyOnStep(String workflowStep) {
    Workflow workflow = lastWorkflow();
    return workflowStep.equals(workflow.getCurrentStep()) ? null : "The workflow is on step " + workflow.getCurrentStep();
  }

  public void invokeTrigger(String triggerId) {
    throw new IllegalStateException(verifyTriggerAvailable(triggerId));
  }

  public String verifyTriggerAvailable(String triggerId) {
    lastWorkflow();
    return "Trigger " + triggerId + " is not available on the workflow";
  }

  public String verifyTriggerUnavailable(String triggerId) {
    lastWorkflow();
    return null;
  }

  /** Moves the workflow's test time on by the ISO-8601 duration, such as "P1D" or "PT2H". */
  public void passTime(String timeDelta) {
    Workflow workflow = lastWorkflow();
    Date now = workflow.getTestTime() != null ? workflow.getTestTime() : new Date();
    setTime(new Date(now.getTime() + Duration.parse(timeDelta).toMillis()));
  }

  public void setTime(Date newTime) {
    InternalMethods.asWorkflowInternal(lastWorkflow()).setTestTime(newTime);
  }

  private static Workflow lastWorkflow() {
    Workflow workflow = _lastWorkflow;
    if (workflow == null) {
      throw new IllegalStateException("No workflow has started");
    }
    return workflow;
  }
}
