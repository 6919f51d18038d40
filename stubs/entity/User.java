// Stand-in for the platform's generated entity User.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface User extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("User");

  /** Whether the user holds every permission. */
  boolean isUnrestrictedUser();
}
