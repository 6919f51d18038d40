// Stand-in for the platform's generated entity GroupUser.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface GroupUser extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupUser");

  User getUser();

  Boolean isMember();
}
