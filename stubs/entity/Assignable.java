// Stand-in for the platform's generated entity Assignable.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Assignable extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Assignable");

  User getAssignedUser();

  Group getAssignedGroup();

  /** Assigns the entity to the group and the user (either may be null). */
  void assign(Group group, User user);
}
