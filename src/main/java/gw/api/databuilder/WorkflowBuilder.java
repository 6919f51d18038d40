/*
 * Abstract fluent builder for Workflow entities in tests. Each with-method records one property or
 * array element through the inherited set or addArrayElement, then returns self(), so calls chain
 * in any order. Overloads that take an entity wrap it with wrapBean and delegate to the
 * ValueGenerator overload. Both entry points therefore store the same kind of value. The
 * constructor presets handler and state, and withHandler and withState overwrite those defaults.
 */
package gw.api.databuilder;

import entity.Activity;
import entity.Message;
import entity.Workflow;
import entity.WorkflowLogEntry;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;

import java.util.Date;

import typekey.WorkflowActionType;
import typekey.WorkflowActiveState;
import typekey.WorkflowHandler;
import typekey.WorkflowState;
import typekey.WorkflowTriggerKey;

@PublishInGosu
public abstract class WorkflowBuilder<T extends Workflow, B extends WorkflowBuilder<T, B>> extends DataBuilder<T, B> {

  /**
   * These defaults mean that a workflow built with no further calls still has a handler and a
   * state.
   */
  protected WorkflowBuilder(IType type) {
    super(type);

    set(Workflow.HANDLER_PROP.get(), WorkflowHandler.TC_TEST);
    set(Workflow.STATE_PROP.get(), WorkflowState.TC_ACTIVE);
  }

  public B withActiveState(WorkflowActiveState activeState) {
    set(Workflow.ACTIVESTATE_PROP.get(), activeState);
    return self();
  }

  /**
   * Wrapping and delegating keeps a single storage path for activities, whether given as an entity
   * or a generator.
   */
  public B withActivity(Activity activity) {
    return withActivity(wrapBean(activity));
  }

  /**
   * Activities are an array property, so each call appends another activity and never replaces
   * earlier ones.
   */
  public B withActivity(ValueGenerator<? extends Activity> activity) {
    addArrayElement(Workflow.ACTIVITIES_PROP.get(), activity);
    return self();
  }

  public B withCaller(Workflow caller) {
    return withCaller(wrapBean(caller));
  }

  /**
   * Caller is a single reference, so a later call replaces the earlier value.
   */
  public B withCaller(ValueGenerator<? extends Workflow> caller) {
    set(Workflow.CALLER_PROP.get(), caller);
    return self();
  }

  public B withCurrentAction(WorkflowActionType currentAction) {
    set(Workflow.CURRENTACTION_PROP.get(), currentAction);
    return self();
  }

  public B withCurrentBranch(String currentBranch) {
    set(Workflow.CURRENTBRANCH_PROP.get(), currentBranch);
    return self();
  }

  public B withCurrentStep(String currentStep) {
    set(Workflow.CURRENTSTEP_PROP.get(), currentStep);
    return self();
  }

  public B withEnteredStep(Date enteredStep) {
    set(Workflow.ENTEREDSTEP_PROP.get(), enteredStep);
    return self();
  }

  public B withForceTimeoutBranch(String forceTimeoutBranch) {
    set(Workflow.FORCETIMEOUTBRANCH_PROP.get(), forceTimeoutBranch);
    return self();
  }

  public B withHandler(WorkflowHandler handler) {
    set(Workflow.HANDLER_PROP.get(), handler);
    return self();
  }

  public B withLog(WorkflowLogEntry log) {
    return withLog(wrapBean(log));
  }

  /**
   * Log entries accumulate like activities: each call appends one more element to the log array.
   */
  public B withLog(ValueGenerator<? extends WorkflowLogEntry> log) {
    addArrayElement(Workflow.LOG_PROP.get(), log);
    return self();
  }

  public B withLogEntryCounter(Integer logEntryCounter) {
    set(Workflow.LOGENTRYCOUNTER_PROP.get(), logEntryCounter);
    return self();
  }

  public B withMessage(Message message) {
    return withMessage(wrapBean(message));
  }

  /**
   * Message is a single reference, unlike the array-valued activities and log, so the last call
   * wins.
   */
  public B withMessage(ValueGenerator<? extends Message> message) {
    set(Workflow.MESSAGE_PROP.get(), message);
    return self();
  }

  public B withPreviousStep(String previousStep) {
    set(Workflow.PREVIOUSSTEP_PROP.get(), previousStep);
    return self();
  }

  public B withProcessVersion(Integer processVersion) {
    set(Workflow.PROCESSVERSION_PROP.get(), processVersion);
    return self();
  }

  public B withState(WorkflowState state) {
    set(Workflow.STATE_PROP.get(), state);
    return self();
  }

  public B withStepExecTime(Long stepExecTime) {
    set(Workflow.STEPEXECTIME_PROP.get(), stepExecTime);
    return self();
  }

  public B withTestTime(Date testTime) {
    set(Workflow.TESTTIME_PROP.get(), testTime);
    return self();
  }

  public B withTimeoutTime(Date timeoutTime) {
    set(Workflow.TIMEOUTTIME_PROP.get(), timeoutTime);
    return self();
  }

  public B withTriggerInvoked(WorkflowTriggerKey triggerInvoked) {
    set(Workflow.TRIGGERINVOKED_PROP.get(), triggerInvoked);
    return self();
  }
}
