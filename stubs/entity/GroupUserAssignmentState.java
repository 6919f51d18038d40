// Stand-in for the platform's generated entity class GroupUserAssignmentState, a user's share of a group's round-robin
// assignment state: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.function.Supplier;

public class GroupUserAssignmentState extends EntityBase implements InternalMethods.GroupUserAssignmentStateInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupUserAssignmentState");
  public static final StandInEntityType.Prop USER_PROP = new StandInEntityType.Prop("GroupUserAssignmentState", "User");

  public GroupUserAssignmentState(Bundle bundle) {
    super(TYPE.get(), bundle);
  }

  public User getUser() {
    return (User) get("User");
  }

  public void setUser(User user) {
    set("User", user);
  }

  public Key getUserID() {
    return (Key) getRawFieldValue(USER_PROP.get());
  }
}
