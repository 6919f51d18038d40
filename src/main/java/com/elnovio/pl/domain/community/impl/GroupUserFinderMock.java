/*
 * Test double for GroupUserFinder in which every query method returns an empty query result typed
 * to GroupUser, and the single-row lookup returns null. The static init methods register the
 * instance with PLDependencies, so code that gets its group-user finder from there sees no group
 * users at all.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupUserFinder;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.GroupUser;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public class GroupUserFinderMock implements GroupUserFinder {

  public static GroupUserFinderMock init() {
    return init(new GroupUserFinderMock());
  }

  /**
   * Takes a caller-built instance so a test can pass a subclass that overrides chosen queries,
   * registers it and returns it for chaining.
   */
  public static GroupUserFinderMock init(GroupUserFinderMock mock) {
    PLDependencies.setGroupUserFinder(mock);
    return mock;
  }

  @Override
  public IQueryBeanResult<GroupUser> findVisibleByUserName(UserSearchCriteria criteria,
		boolean showInactive) {
	  return new EmptyQueryProcessor(GroupUser.TYPE.get());
  }

  @Override
  public IQueryBeanResult<GroupUser> findMembershipGroupUsersByUser(Key userID) {
	  return new EmptyQueryProcessor(GroupUser.TYPE.get());
  }

  @Override
  public IQueryBeanResult<GroupUser> findAllGroupUsersByUser(Key userID) {
	  return new EmptyQueryProcessor(GroupUser.TYPE.get());
  }

  @Override
  public GroupUser findGroupUserByUserAndGroup(Key userID, Key groupID) {
    // Null here means no membership is found for any user and group pair, so callers take their
    // not-found path.
    return null;
  }
  
  @Override
  public IQueryBeanResult<GroupUser> findByProximity(UserSearchCriteria userCriteria, boolean inactives) {
	  return new EmptyQueryProcessor(GroupUser.TYPE.get());
  }
}
