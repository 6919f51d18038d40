// Stand-in for the platform's generated entity StandardWorkItem, the work item of the queues that share one table.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface StandardWorkItem extends WorkItem {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("StandardWorkItem");
  StandInEntityType.Prop QUEUETYPE_PROP = new StandInEntityType.Prop("StandardWorkItem", "QueueType");
}
