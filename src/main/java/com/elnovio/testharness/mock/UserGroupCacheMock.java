/*
 * User-group cache for tests that works out group membership on each call by scanning a bundle
 * instead of caching anything. Without a bundle, every lookup returns an empty set. Both init
 * methods install an instance through PLDependencies.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.community.UserGroupCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupUser;

import gw.api.tools.CacheByUserStatistics;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserGroupCacheMock implements UserGroupCache {

  /**
   * Stays null with the no-argument constructor, which makes getMemberGroupIds return the empty
   * set.
   */
  private Bundle _bundle = null;

  public UserGroupCacheMock() {}

  public static void init() {
    UserGroupCacheMock mock = new UserGroupCacheMock();
    PLDependencies.setUserGroupCache(mock);
  }

  public static void init(UserGroupCacheMock mock) {
    PLDependencies.setUserGroupCache(mock);
  }

  public UserGroupCacheMock(Bundle bundle) {
    _bundle = bundle;
  }

  /**
   * Has no cache to load or release, so start and stop do nothing.
   */
  public void start() {
  }

  public void stop(){
  }

  /**
   * Checks every GroupUser of every Group bean in the bundle and collects the group ID for each
   * entry whose user ID equals userId and whose member flag is true; the set removes repeated
   * group IDs.
   */
  public Set getMemberGroupIds(Key userId) {

    if( _bundle == null) {
      // Collections.EMPTY_SET cannot be modified, so callers must not add to the returned set.
      return Collections.EMPTY_SET;
    }

    Set groupIds = new HashSet();

    Set allGroups = TestBundleUtil.getAllBeansOfTypeInBundle(_bundle, Group.TYPE.get());

    Iterator groupIterator = allGroups.iterator();
    while( groupIterator.hasNext() ) {
      Group group = (Group) groupIterator.next();

      GroupUser[] users = group.getUsers();
      for (int userIndex = 0; userIndex < users.length; userIndex++) {

        GroupUser groupUser = users[userIndex];
        if(InternalMethods.asGroupUserInternal(groupUser).getUserID().equals(userId)) {

          // A null member flag counts as not being a member.
          if( groupUser.isMember() != null && groupUser.isMember()) {
            groupIds.add(InternalMethods.asGroupUserInternal(groupUser).getGroupID());
          }
        }
      }
    }

    return groupIds;
  }


    public CacheByUserStatistics getStatistics() {
        // No statistics are gathered, so the shared empty statistics object is returned.
        return CacheByUserStatistics.EMPTY;
    }

}
