// Stand-in for the platform's generated entity UserRole.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Links a user to a role.
 */
public interface UserRole extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("UserRole");
  StandInEntityType.Prop ROLE_PROP = new StandInEntityType.Prop("UserRole", "Role");

  Role getRole();

  void setRole(Role value);

  User getUser();
}
