// Stand-in for the platform's storage of the round-robin assignment state of groups: one GroupAssignmentState per
// group, with one GroupUserAssignmentState per user of the group.
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.Group;
import entity.GroupAssignmentState;
import entity.GroupUser;
import entity.GroupUserAssignmentState;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import typekey.GroupType;

public class GroupAssignmentStatePersistenceStandardImpl {
  /** The groups of the ids that are of the type (any type when null). */
  public List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType groupType, boolean includeSubGroups) {
    Bundle bundle = new EntityBundleImpl();
    List<Key> matching = new ArrayList<Key>();
    for (Key id : groupIds) {
      Group group = (Group) bundle.loadBean(id);
      if (group != null && (groupType == null || groupType.equals(group.getGroupType()))) {
        matching.add(id);
      }
    }
    return matching;
  }

  /** The stored state of the group, or a new one in a new bundle. */
  public GroupAssignmentState getGroupAssignmentState(Key groupID, boolean forUpdate) {
    QueryImpl<GroupAssignmentState> query = new QueryImpl<GroupAssignmentState>(GroupAssignmentState.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(GroupAssignmentState.GROUP_PROP.get(), groupID, false);
    GroupAssignmentState state = query.getProcessor().getFirstResult();
    if (state == null) {
      Bundle bundle = new EntityBundleImpl();
      state = new GroupAssignmentState(bundle);
      state.setGroup((Group) bundle.loadBean(groupID));
    }
    return state;
  }

  /** Adds a user state for each user of the group that has none and removes those of users no longer in it. */
  public RoundRobinUserState prepareAndSynchAssignmentState(GroupAssignmentState state, Group group, String assignmentType,
                                                            boolean forUpdate) {
    Set<Key> groupUsers = new HashSet<Key>();
    for (GroupUser groupUser : group.getUsers()) {
      groupUsers.add(groupUser.getUserID());
    }
    Set<Key> stateUsers = new HashSet<Key>();
    for (GroupUserAssignmentState userState : state.getUsers()) {
      if (groupUsers.contains(userState.getUserID())) {
        stateUsers.add(userState.getUserID());
      } else {
        state.removeFromUsers(userState);
        state.getBundle().delete(userState);
      }
    }
    for (GroupUser groupUser : group.getUsers()) {
      if (!stateUsers.contains(groupUser.getUserID())) {
        GroupUserAssignmentState userState = new GroupUserAssignmentState(state.getBundle());
        userState.setUser(groupUser.getUser());
        state.addToUsers(userState);
      }
    }
    return new RoundRobinUserState(state);
  }
}
