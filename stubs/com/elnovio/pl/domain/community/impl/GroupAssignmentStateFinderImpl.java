// Stand-in for the platform's finder of the assignment states of groups: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.community.impl;

public class GroupAssignmentStateFinderImpl {
  private static GroupAssignmentStateFinderImpl _instance;

  public static void init() {
    _instance = new GroupAssignmentStateFinderImpl();
  }

  public static GroupAssignmentStateFinderImpl getInstance() {
    return _instance;
  }
}
