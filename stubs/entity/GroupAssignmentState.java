// Stand-in for the platform's generated entity class GroupAssignmentState, a group's round-robin assignment state: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class GroupAssignmentState extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupAssignmentState");
  public static final StandInEntityType.Prop GROUP_PROP = new StandInEntityType.Prop("GroupAssignmentState", "Group");

  public GroupAssignmentState(Bundle bundle) {
    super(TYPE.get(), bundle);
  }

  public gw.pl.persistence.core.Key getGroupID() {
    return (gw.pl.persistence.core.Key) getRawFieldValue(GROUP_PROP.get());
  }

  public void setGroup(Group group) {
    set("Group", group);
  }

  /** The round-robin state of each user of the group. */
  @SuppressWarnings("unchecked")
  public GroupUserAssignmentState[] getUsers() {
    Object users = get("Users");
    return users instanceof java.util.List ? ((java.util.List<GroupUserAssignmentState>) users).toArray(new GroupUserAssignmentState[0])
        : new GroupUserAssignmentState[0];
  }

  /**
   * Keeps the users as a plain list under "Users" and never sets the added state's own group
   * reference, unlike the platform's generated adders, which also point the element's foreign key
   * back at this owner.
   */
  public void addToUsers(GroupUserAssignmentState userState) {
    java.util.List<GroupUserAssignmentState> users = new java.util.ArrayList<GroupUserAssignmentState>(java.util.Arrays.asList(getUsers()));
    users.add(userState);
    set("Users", users);
  }

  public void removeFromUsers(GroupUserAssignmentState userState) {
    java.util.List<GroupUserAssignmentState> users = new java.util.ArrayList<GroupUserAssignmentState>(java.util.Arrays.asList(getUsers()));
    users.remove(userState);
    set("Users", users);
  }
}
