// Stand-in for the platform's work queue: a writer finds targets and creates work items, which workers process.
package com.elnovio.pl.system.workqueue;

import gw.entity.IEntityType;

import typekey.BatchProcessType;

public interface WorkQueue {
  String getQueueName();

  BatchProcessType getQueueType();

  /** The entity type of the queue's work items. */
  IEntityType getWorkItemType();

  /** The finder of the targets of a writer run with the given arguments. */
  WorkQueueTargetFinder getFinder(Object... args);

  WorkItemCreator getWorkItemCreator();
}
