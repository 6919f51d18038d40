// Stand-in for the platform's generated entity WorkflowLogEntry.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * One entry of a workflow's log.
 */
public interface WorkflowLogEntry extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("WorkflowLogEntry");
  java.util.Date getLogDate();

  String getLocalizeMessage();

  Workflow getWorkflow();
}
