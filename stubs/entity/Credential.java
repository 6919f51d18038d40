// Stand-in for the platform's generated entity Credential.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Credential extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Credential");
  StandInEntityType.Prop USERNAME_PROP = new StandInEntityType.Prop("Credential", "UserName");
  StandInEntityType.Prop ACTIVE_PROP = new StandInEntityType.Prop("Credential", "Active");
  StandInEntityType.Prop FAILEDTIME_PROP = new StandInEntityType.Prop("Credential", "FailedTime");
  StandInEntityType.Prop LOCKDATE_PROP = new StandInEntityType.Prop("Credential", "LockDate");
  StandInEntityType.Prop PASSWORD_PROP = new StandInEntityType.Prop("Credential", "Password");

  String getUserName();

  void setUserName(String userName);

  Boolean getActive();

  void setActive(Boolean active);

  java.util.Date getFailedTime();

  void setFailedTime(java.util.Date time);

  java.util.Date getLockDate();

  void setLockDate(java.util.Date date);

  String getPassword();

  void setPassword(String password);
}
