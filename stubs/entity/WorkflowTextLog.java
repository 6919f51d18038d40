// Stand-in for the platform's generated entity WorkflowTextLog.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface WorkflowTextLog extends WorkflowLogEntry {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("WorkflowTextLog");
  String getDescription();
}
