/*
 * Implements AssignmentEngine by recording calls in public flags and key fields instead of
 * assigning anything. The one change it makes is in getFromQueue, which marks the bean as assigned
 * to the given user. init registers a new instance with PLDependencies, so code that looks up the
 * engine receives this one. Each constructed instance owns its own resolver and selectors. Every
 * other query returns null or the configured permission. Flags are only ever set to true, never
 * cleared, so they stay set for the instance's lifetime.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.assignment.AssignmentEngine;
import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.AssignmentSelectors;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermissionKey;

import entity.Assignable;
import entity.AssignableQueue;
import entity.KeyableBean;
import entity.User;

import gw.pl.persistence.core.Key;
import gw.plugin.assignment.AssignmentResponse;

import java.util.ArrayList;
import java.util.List;

import typekey.AssignmentStatus;

public class AssignmentEngineMock implements AssignmentEngine {

  public boolean autoAssignCalled = false;
  public boolean autoAssignRoleCalled = false;
  public boolean assignToQueueCalled = false;
  public boolean assignToUserCalled = false;
  public boolean assignRoleToUserCalled = false;
  public boolean assignToRoleCalled = false;
  public Key assignedGroupID = null;
  public Key assignedUserID = null;
  public Key assignedQueueID = null;
  public List assignedRoles = new ArrayList();
  private AssignmentSelectors selectors = null;
  private AssignmentResolver assignmentResolver = null;
  private PermissionKey _missingPermissionToOwn = null;

  public static AssignmentEngineMock init() {
    AssignmentEngineMock mock = new AssignmentEngineMock();
    PLDependencies.setAssignmentEngine(mock);
    return mock;
  }

  public AssignmentEngineMock() {
    // The resolver is built with three null arguments and passed to the selectors. Tests swap in
    // selectors through the AssignmentSelectorsMock setters.
    assignmentResolver = new AssignmentResolver(null, null, null);
    selectors = new AssignmentSelectorsMock(assignmentResolver);
  }

  public boolean autoAssign(Assignable item) {
    autoAssignCalled = true;
    return true;
  }

  public boolean autoAssign(KeyableBean assignableOnwer, Assignable item) {
    autoAssignCalled = true;
    return true;
  }

  /**
   * This overload sets assignToUserCalled, not autoAssignCalled, and records both keys, which may
   * be null.
   */
  public boolean autoAssign(Assignable item, Key groupID, Key userID) throws NoAssignmentFoundException {
    assignToUserCalled = true;
    assignedUserID = userID;
    assignedGroupID = groupID;
    return true;
  }

  public void assignToQueue(Assignable item, AssignableQueue queue) throws NoAssignmentFoundException, IllegalAssignmentException {
    assignToQueueCalled = true;
    // A null queue throws NullPointerException here, after the flag has been set.
    assignedQueueID = queue.getID();
  }

  public void assignToCaseOwner(Assignable item) {
  }

  public void getFromQueue(Assignable bean, User user) {
    // The bean is changed directly through InternalMethods: the user's ID becomes the assigned
    // user and the status becomes TC_ASSIGNED, which lets tests see a real state change.
    InternalMethods.asAssignableInternal(bean).setAssignedUserID(user.getID());
    InternalMethods.asAssignableInternal(bean).setAssignmentStatus(AssignmentStatus.TC_ASSIGNED.get());
  }

  public AssignmentSelectors getAssignmentSelectors() {
    return selectors;
  }

  public void setMissingPermissionToOwn(PermissionKey missingPermission) {
    _missingPermissionToOwn = missingPermission;
  }

  public PermissionKey getMissingPermissionToOwn(KeyableBean assignableOwner, Key userID) {
    // Returns the configured permission regardless of owner or user; it stays null until
    // setMissingPermissionToOwn is called.
    return _missingPermissionToOwn;
  }

  public AssignmentResponse previewAssignment(Assignable item) {
    return null;
  }

  public AssignmentResolver getAssignmentResolver() {
    return assignmentResolver;
  }

  public Assignable getPrimaryAssignment(Assignable item) {
    return null;
  }

  public void start() throws Exception {
  }

  public void stop() throws Exception {
  }
}
