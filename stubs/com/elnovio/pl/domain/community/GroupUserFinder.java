// Stand-in for the platform's finder of group memberships.
package com.elnovio.pl.domain.community;

import entity.GroupUser;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public interface GroupUserFinder {
  IQueryBeanResult<GroupUser> findVisibleByUserName(UserSearchCriteria criteria, boolean showInactive);

  IQueryBeanResult<GroupUser> findMembershipGroupUsersByUser(Key userID);

  IQueryBeanResult<GroupUser> findAllGroupUsersByUser(Key userID);

  GroupUser findGroupUserByUserAndGroup(Key userID, Key groupID);

  IQueryBeanResult<GroupUser> findByProximity(UserSearchCriteria userCriteria, boolean inactives);
}
