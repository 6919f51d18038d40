// Stand-in for the platform's generated entity GroupUser.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface GroupUser extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupUser");

  User getUser();

  Boolean isMember();
  StandInEntityType.Prop GROUP_PROP = new StandInEntityType.Prop("GroupUser", "Group");
  StandInEntityType.Prop MANAGER_PROP = new StandInEntityType.Prop("GroupUser", "Manager");
  StandInEntityType.Prop MEMBER_PROP = new StandInEntityType.Prop("GroupUser", "Member");
  StandInEntityType.Prop USER_PROP = new StandInEntityType.Prop("GroupUser", "User");

  Group getGroup();

  void setUser(User user);

  void setMember(Boolean member);

  Boolean getManager();

  void setManager(Boolean manager);

  String getTextField1();

  void setTextField1(String text);

  String getTextField2();

  void setTextField2(String text);

  String getTextField3();

  void setTextField3(String text);

  typekey.LoadFactorType getLoadFactorType();

  void setLoadFactorType(typekey.LoadFactorType type);

  Integer getLoadFactor();

  void setLoadFactor(Integer loadFactor);
}
