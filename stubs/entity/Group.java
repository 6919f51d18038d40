// Stand-in for the platform's generated entity Group.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Group extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Group");
  StandInEntityType.Prop NAME_PROP = new StandInEntityType.Prop("Group", "Name");

  GroupUser[] getUsers();

  String getName();
}
