// Stand-in for the platform's generated entity class GroupUser (a user's membership of a group): a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class GroupUser extends EntityBase implements InternalMethods.GroupUserInternal {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupUser");
  public static final StandInEntityType.Prop GROUP_PROP = new StandInEntityType.Prop("GroupUser", "Group");
  public static final StandInEntityType.Prop ID_PROP = new StandInEntityType.Prop("GroupUser", "ID");
  public static final StandInEntityType.Prop MANAGER_PROP = new StandInEntityType.Prop("GroupUser", "Manager");
  public static final StandInEntityType.Prop MEMBER_PROP = new StandInEntityType.Prop("GroupUser", "Member");
  public static final StandInEntityType.Prop USER_PROP = new StandInEntityType.Prop("GroupUser", "User");

  public GroupUser(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected GroupUser(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public User getUser() {
    return (User) get("User");
  }

  public void setUser(User user) {
    set("User", user);
  }

  /** The key of the user, without loading it. */
  public gw.pl.persistence.core.Key getUserID() {
    return (gw.pl.persistence.core.Key) getRawFieldValue(USER_PROP.get());
  }

  /** The key of the group, without loading it. */
  public gw.pl.persistence.core.Key getGroupID() {
    return (gw.pl.persistence.core.Key) getRawFieldValue(GROUP_PROP.get());
  }

  public Group getGroup() {
    return (Group) get("Group");
  }

  public void setGroup(Group group) {
    set("Group", group);
  }

  public Boolean isMember() {
    return (Boolean) get("Member");
  }

  public void setMember(Boolean member) {
    set("Member", member);
  }

  public Boolean getManager() {
    return (Boolean) get("Manager");
  }

  public void setManager(Boolean manager) {
    set("Manager", manager);
  }

  public String getTextField1() {
    return (String) get("TextField1");
  }

  public void setTextField1(String text) {
    set("TextField1", text);
  }

  public String getTextField2() {
    return (String) get("TextField2");
  }

  public void setTextField2(String text) {
    set("TextField2", text);
  }

  public String getTextField3() {
    return (String) get("TextField3");
  }

  public void setTextField3(String text) {
    set("TextField3", text);
  }

  public typekey.LoadFactorType getLoadFactorType() {
    return (typekey.LoadFactorType) get("LoadFactorType");
  }

  public void setLoadFactorType(typekey.LoadFactorType type) {
    set("LoadFactorType", type);
  }

  public Integer getLoadFactor() {
    return (Integer) get("LoadFactor");
  }

  public void setLoadFactor(Integer loadFactor) {
    set("LoadFactor", loadFactor);
  }
}
