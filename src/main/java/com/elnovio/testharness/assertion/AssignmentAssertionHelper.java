/*
 * Drives a supplied assignment action against an activity or a given assignable and checks who it
 * lands on. A test first configures the prior group and user or a ready assignable, then calls one
 * check. Each check creates or reuses the assignable, invokes the action and reads the assignee
 * back. Round-robin checks repeat the action on the same assignable, committing its bundle after
 * each call, and compare every result with a ring of the expected users or groups sorted by ID.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.domain.community.ActivityBuilderBase;

import entity.Activity;
import entity.Assignable;
import entity.Group;
import entity.GroupUser;
import entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Assert;

/**
 * To assist checking of assignment
 */
public class AssignmentAssertionHelper {

  /**
   * Abstracts reading the result of an assignment so the round-robin logic serves both users and
   * groups.
   */
  private interface AssignmentType<UserOrGroup extends Keyable> {
    UserOrGroup getAssignee(Assignable activity);
  }

  private AssertionHelperFactory _assertThat;
  private AssignmentAction _action;
  /**
   * Assignment the created activity starts with; also what failsToAssignUser expects as the
   * previous group and user.
   */
  private Group _priorGroup;
  private User _priorUser;
  /**
   * When set, every check uses this assignable instead of building a new activity.
   */
  private Assignable _assignable;

  public AssignmentAssertionHelper(AssertionHelperFactory factory, AssignmentAction action) {
    _assertThat = factory;
    _action = action;
  }

  public AssignmentAssertionHelper withPriorGroupAndUser(Group group, User user) {
    _priorGroup = group;
    _priorUser = user;
    return this;
  }
  
  public AssignmentAssertionHelper withAssignable(Assignable assignable) {
    _assignable = assignable;
    return this;
  }

  public void assignsToUser(User expectedUser){

    // The cast requires a given assignable to be an Activity.
    Activity activity = (Activity) createAssignable();
    User assignedUser = assign(activity, USER_ASSIGNMENT);
    Assert.assertEquals("Not Assigned to Expected User", expectedUser, assignedUser);
  }

  public void followsRoundRobininGroup(Group group) {
    GroupUser[] groupUsers = group.getUsers();
    User[] users = new User[groupUsers.length];
    int i=0;
    for(GroupUser user : groupUsers) {
      users[i++] = user.getUser();
    }
    followsRoundRobin(users);
  }

  public void followsRoundRobin(User... users){
    followsRoundRobinForType(USER_ASSIGNMENT, users);
  }

  public void followsGroupRoundRobin(Group... groups) {
    followsRoundRobinForType(GROUP_ASSIGNMENT, groups);
  }

  /**
   * Circular cursor over the expected ring; setStart must run before next.
   */
  private class Loop<UserOrGroup extends Keyable> {
    List<UserOrGroup> _list;
    int _index = 0;

    Loop(List<UserOrGroup> list) {
      _list = list;
    }

    public void setStart(UserOrGroup assignee) {
      // Fails the test if the first assignee is not in the ring, listing the expected entries.
      _index = _list.indexOf(assignee);
      if (_index < 0) {
        StringBuilder buffer = new StringBuilder("assignee was not expected <").append(assignee).append("> expected are ");
        _assertThat.list(_list).describeActual(buffer);
        Assert.fail(buffer.toString());
      }
    }

    public UserOrGroup next ()         {
      // Wraps to the start: with three entries, index 2 advances to 3 and resets to 0.
      _index++;
      if (_index >= _list.size()) {
        _index = 0;  
      }
      return _list.get(_index);
    }
  }

  private <UserOrGroup extends Keyable> void followsRoundRobinForType(AssignmentType<UserOrGroup> type, UserOrGroup ... assignees){
    Assignable assignable = createAssignable();

    //calculate expected order
    List<UserOrGroup> expectedTokenRing = new ArrayList<UserOrGroup>(Arrays.asList(assignees));
    // Sorting by ID fixes the expected rotation order, for example IDs 5, 7, 9.
    Collections.sort(expectedTokenRing, new Comparator<UserOrGroup>() {
      public int compare(UserOrGroup o1, UserOrGroup o2) {
        return o1.getID().compareTo(o2.getID());
      }
    });
    Loop<UserOrGroup> expectedOrder = new Loop<UserOrGroup>(expectedTokenRing);
    //first assignment determines the beginning of the loop.
    UserOrGroup assignee = assign(assignable, type);
    // The first result only sets the position: if it is 7, the following assignments must yield 9,
    // 5 and then 7 again.
    expectedOrder.setStart(assignee);
    // Each assignment is committed before the next one runs.
    assignable.getBundle().commit();


    List<UserOrGroup> assigneeLog = new ArrayList<UserOrGroup>();
    assigneeLog.add(assignee);
    int numUser = expectedTokenRing.size();
    // Runs one assignment per ring entry, so the loop comes back round to the first assignee.
    for (int i = 0; i < numUser ;i++) {
      //assign
      assignee = assign(assignable, type);
      assignable.getBundle().commit();

      //compare
      UserOrGroup expected = expectedOrder.next();
      if (!expected.equals(assignee)) {
        StringBuilder message = new StringBuilder();
        message.append("assignment failed, expected <").append(expected).append("> but got <").append(assignee).append(">");
        message.append(".  Assigned users so far are: ");
        for (UserOrGroup assigned : assigneeLog) {
          message.append("\n").append(assigned);
        }
        Assert.fail(message.toString());
      }
      assigneeLog.add(assignee);
    }
  }

  public void failsToAssignUser(){
    Activity activity = (Activity) createAssignable();
    failToAssignUser(activity);
    // A failed attempt must leave both assignees cleared and record the configured prior group and
    // user as previous.
    Assert.assertEquals("Assignment succeeded when it should have failed", null, activity.getAssignedUser());
    Assert.assertEquals("Assigned group should be null after failed assignment", null, activity.getAssignedGroup());
    Assert.assertEquals("Failed assignment should set previous User", _priorUser, activity.getPreviousUser());
    Assert.assertEquals("Failed assignment should set previous Group", _priorGroup, activity.getPreviousGroup());
  }

  private <UserOrGroup extends Keyable> UserOrGroup assign(Assignable assignable, AssignmentType<UserOrGroup> type) {
    boolean assigned = _action.assign(assignable);
    // Fails the test when the action reports failure, before the assignee is read.
    Assert.assertTrue("assignment failed", assigned);
    return type.getAssignee(assignable);
  }

  private void failToAssignUser(Assignable assignable){
    boolean assigned = _action.assign(assignable);
    Assert.assertFalse("Assignment succeeded when it should not have.  Assigned to: " + assignable.getAssignedUser(), assigned);
  }

  private Assignable createAssignable() {
    if (_assignable != null) {
      return _assignable;
    }
    ActivityBuilderBase builder = new ActivityBuilderBase();
    Activity activity = (Activity) builder.createAndCommit();
    // A prior user is assigned together with the prior group, and a group alone is assigned by
    // itself; with neither, the activity starts unassigned.
    if (_priorUser != null) {
      activity.assign(_priorGroup, _priorUser);
    } else if (_priorGroup != null) {
      activity.assignGroup(_priorGroup);
    }
    activity.getBundle().commit();
    return activity;
  }

  /**
   * Reads the assigned user; GROUP_ASSIGNMENT below reads the assigned group instead.
   */
  private static final AssignmentType<User> USER_ASSIGNMENT = new AssignmentType<User>() {
    public User getAssignee(Assignable assignable) {
      return assignable.getAssignedUser();
    }
  };

  private static final AssignmentType<Group> GROUP_ASSIGNMENT = new AssignmentType<Group>() {
    public Group getAssignee(Assignable assignable) {
      return assignable.getAssignedGroup();
    } 
  };
}
