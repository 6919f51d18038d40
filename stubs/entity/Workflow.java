// Stand-in for the platform's generated entity Workflow.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Declares a workflow's state, steps, branch, action, timing, log and activities; each getter
 * except getSubtype has a matching property handle, and no setters are declared.
 */
public interface Workflow extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Workflow");
  StandInEntityType.Prop STATE_PROP = new StandInEntityType.Prop("Workflow", "State");

  String getSubtype();
  StandInEntityType.Prop ACTIVESTATE_PROP = new StandInEntityType.Prop("Workflow", "ActiveState");
  StandInEntityType.Prop ACTIVITIES_PROP = new StandInEntityType.Prop("Workflow", "Activities");
  StandInEntityType.Prop CALLER_PROP = new StandInEntityType.Prop("Workflow", "Caller");
  StandInEntityType.Prop CURRENTACTION_PROP = new StandInEntityType.Prop("Workflow", "CurrentAction");
  StandInEntityType.Prop CURRENTBRANCH_PROP = new StandInEntityType.Prop("Workflow", "CurrentBranch");
  StandInEntityType.Prop CURRENTSTEP_PROP = new StandInEntityType.Prop("Workflow", "CurrentStep");
  StandInEntityType.Prop ENTEREDSTEP_PROP = new StandInEntityType.Prop("Workflow", "EnteredStep");
  StandInEntityType.Prop FORCETIMEOUTBRANCH_PROP = new StandInEntityType.Prop("Workflow", "ForceTimeoutBranch");
  StandInEntityType.Prop HANDLER_PROP = new StandInEntityType.Prop("Workflow", "Handler");
  StandInEntityType.Prop LOG_PROP = new StandInEntityType.Prop("Workflow", "Log");
  StandInEntityType.Prop LOGENTRYCOUNTER_PROP = new StandInEntityType.Prop("Workflow", "LogEntryCounter");
  StandInEntityType.Prop MESSAGE_PROP = new StandInEntityType.Prop("Workflow", "Message");
  StandInEntityType.Prop PREVIOUSSTEP_PROP = new StandInEntityType.Prop("Workflow", "PreviousStep");
  StandInEntityType.Prop PROCESSVERSION_PROP = new StandInEntityType.Prop("Workflow", "ProcessVersion");
  StandInEntityType.Prop STEPEXECTIME_PROP = new StandInEntityType.Prop("Workflow", "StepExecTime");
  StandInEntityType.Prop TESTTIME_PROP = new StandInEntityType.Prop("Workflow", "TestTime");
  StandInEntityType.Prop TIMEOUTTIME_PROP = new StandInEntityType.Prop("Workflow", "TimeoutTime");
  StandInEntityType.Prop TRIGGERINVOKED_PROP = new StandInEntityType.Prop("Workflow", "TriggerInvoked");

  typekey.WorkflowActiveState getActiveState();

  Activity[] getActivities();

  Workflow getCaller();

  typekey.WorkflowActionType getCurrentAction();

  String getCurrentBranch();

  String getCurrentStep();

  java.util.Date getEnteredStep();

  String getForceTimeoutBranch();

  typekey.WorkflowHandler getHandler();

  WorkflowLogEntry[] getLog();

  Integer getLogEntryCounter();

  Message getMessage();

  String getPreviousStep();

  Integer getProcessVersion();

  typekey.WorkflowState getState();

  Long getStepExecTime();

  java.util.Date getTestTime();

  java.util.Date getTimeoutTime();

  typekey.WorkflowTriggerKey getTriggerInvoked();
}
