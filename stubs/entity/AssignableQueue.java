// Stand-in for the platform's generated entity AssignableQueue.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface AssignableQueue extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("AssignableQueue");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("AssignableQueue", "Name");
  StandInEntityType.Prop GROUP_PROP = new StandInEntityType.Prop("AssignableQueue", "Group");

  String getName();

  void setName(String name);

  String getDescription();

  void setDescription(String description);

  Boolean getSubGroupVisible();

  void setSubGroupVisible(Boolean visible);

  Group getGroup();
}
