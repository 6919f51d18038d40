/*
 * Stands in for a group assignment state finder by ignoring every argument. Each findByGroupId
 * call returns a new GroupAssignmentState in the bundle given at construction, and
 * getGroupsMatchingState always returns an empty list.
 */
package com.elnovio.pl.domain.community;

import entity.GroupAssignmentState;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

import typekey.GroupType;

public class GroupAssignmentStateFinderMock implements GroupAssignmentStateFinder
{
  private Bundle _bundle = null;
  
  public GroupAssignmentStateFinderMock(Bundle bundle)
  {
    _bundle = bundle;
  }

  public GroupAssignmentState findByGroupId(Key groupID, boolean includeSubGroups)
  {
    // A new entity is created in the shared bundle on each call, so two lookups yield two separate
    // beans.
    return new GroupAssignmentState(_bundle);
  }
  
@Override
  public GroupAssignmentState findByGroupId(Key groupID, GroupType groupType, boolean includeSubGroups)
  {
    return new GroupAssignmentState(_bundle);
  }
  
@Override
  public List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType unused,  boolean includeSubGroups)
  {
    return new ArrayList<Key>();
  }

}
