// Stand-in for the platform's workflow engine, which runs the workflows of its process definitions.
package com.elnovio.pl.system.workflow.engine;

import typekey.WorkflowHandler;

public interface WorkflowEngine {
  /** The handler of the workflows of the subtype. */
  WorkflowHandler getWorkflowHandler(typekey.Workflow workflowType);

  /** Prepares a workflow that is about to start. */
  void initializeWorkflowForStart(entity.Workflow workflow);
}
