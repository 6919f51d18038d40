// Stand-in for the platform's finder of the round-robin assignment state of groups.
package com.elnovio.pl.domain.community;

import entity.GroupAssignmentState;

import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.GroupType;

public interface GroupAssignmentStateFinder {
  GroupAssignmentState findByGroupId(Key groupID, GroupType groupType, boolean includeSubGroups);

  List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType groupType, boolean includeSubGroups);
}
