// Stand-in for the platform's workflow engine over the process definitions of its configuration directory (plain
// stand-in: the engine and its process definitions are not here, so no subtype has a handler and a workflow needs no
// preparing).
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.modules.file.VirtualDirectory;

import typekey.WorkflowHandler;

public class WorkflowEngineImpl implements WorkflowEngine {
  private final VirtualDirectory _configDir;

  public WorkflowEngineImpl(VirtualDirectory configDir) {
    _configDir = configDir;
  }

  public WorkflowHandler getWorkflowHandler(typekey.Workflow workflowType) {
    return null;
  }

  public void initializeWorkflowForStart(entity.Workflow workflow) {
  }
}
