/*
 * A repository that hands out UserInfo records: any user, a random user or one of two kinds of
 * supervisor.
 */
package com.elnovio.commons.performance.gmeter;

public interface IPerfUserRepository extends IPerfRepository {
  public UserInfo getPerfUser();

  public UserInfo getRandomPerfUser();

  public UserInfo getPerfSupervisorUser();

  public UserInfo getPerfClaimSupervisorUserThatIsNotItsGroupSupervisor();
}
