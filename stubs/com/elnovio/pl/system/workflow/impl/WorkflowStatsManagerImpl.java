// Stand-in for the platform's statistics of workflows, counted per interval; the stand-in server runs no workflows.
package com.elnovio.pl.system.workflow.impl;

public class WorkflowStatsManagerImpl {
  private static WorkflowStatsManagerImpl _instance;
  private volatile long _intervalStart;

  public static WorkflowStatsManagerImpl init() {
    _instance = new WorkflowStatsManagerImpl();
    return _instance;
  }

  public static WorkflowStatsManagerImpl getInstance() {
    return _instance;
  }

  /** Starts counting a new interval, now. */
  public void startNewInterval() {
    _intervalStart = System.currentTimeMillis();
  }

  public long getIntervalStart() {
    return _intervalStart;
  }
}
