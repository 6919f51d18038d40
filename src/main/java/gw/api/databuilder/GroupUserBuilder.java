/*
 * Builds GroupUser beans that join a user to a group, with member and manager flags recorded on
 * the builder as property values.
 */
package gw.api.databuilder;

import entity.Group;
import entity.GroupUser;
import entity.User;

public class GroupUserBuilder extends DataBuilder<GroupUser, GroupUserBuilder> {
  public GroupUserBuilder() {
    super(GroupUser.TYPE.get());
  }

  /**
   * Wraps the existing group with wrapBean and defers to the generator overload, so both paths
   * record the group the same way.
   */
  public GroupUserBuilder onGroup(Group group) {
    return onGroup(wrapBean(group));
  }

  /**
   * Choosing a group also marks the user a member, so call withMemberFlag(false) after this call,
   * not before, to keep a non-member.
   */
  public GroupUserBuilder onGroup(ValueGenerator<? extends Group> group) {
    set(GroupUser.GROUP_PROP.get(), group);
    set(GroupUser.MEMBER_PROP.get(), true);
    return this;
  }

  public GroupUserBuilder withMemberFlag(boolean flag) {
    set(GroupUser.MEMBER_PROP.get(), flag);
    return this;
  }

  public GroupUserBuilder withManagerFlag(boolean flag) {
    set(GroupUser.MANAGER_PROP.get(), flag);
    return this;
  }

  public GroupUserBuilder asManager() {
    set(GroupUser.MANAGER_PROP.get(), true);
    return this;
  }

  public GroupUserBuilder onUser(User user) {
    return onUser(wrapBean(user));
  }

  public GroupUserBuilder onUser(ValueGenerator<? extends User> user) {
    set(GroupUser.USER_PROP.get(), user);
    return this;
  }
}
