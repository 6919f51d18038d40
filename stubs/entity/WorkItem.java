// Stand-in for the platform's generated entity WorkItem, the delegate of the work items of the work queues.
package entity;

import com.elnovio.commons.entity.type2.StandInPropertyBase;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public interface WorkItem extends KeyableBean {
  /** The Status property of a work item type. */
  DynamicProperty STATUS_DYNPROP = type -> StandInPropertyBase.of(type, "Status");

  /** A property of the delegate as each implementing type has it. */
  interface DynamicProperty {
    IEntityPropertyInfo get(IEntityType type);
  }
}
