// Stand-in for the platform's finder of users.
package com.elnovio.pl.domain.community;

import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public interface UserFinder {
  User findByCredentialName(String credentialName);

  /** The key of the system user. */
  Key findSystemUser();

  /** The users who are members of a group that the given user is a member of. */
  IQueryBeanResult<User> findUsersSharingGroupsWithUser(Key currentUserKey);
}
