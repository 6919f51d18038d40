// Stand-in for the platform's round-robin state of a group's users, prepared for one assignment.
package com.elnovio.pl.domain.assignment;

import entity.GroupAssignmentState;

public class RoundRobinUserState {
  private final GroupAssignmentState _state;

  public RoundRobinUserState(GroupAssignmentState state) {
    _state = state;
  }

  public GroupAssignmentState getState() {
    return _state;
  }
}
