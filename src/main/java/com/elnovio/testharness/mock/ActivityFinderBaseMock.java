/*
 * Implements ActivityFinderBase so that every finder returns nothing. Query-style methods return a
 * new EmptyQueryProcessor over the Activity type, cast to IQueryBeanResult, and the count method
 * returns zero. The methods that look up a single activity return null. No method reads its
 * arguments, so nulls are accepted everywhere. init passes a new instance to
 * ActivityFinderBaseImpl.init and returns whatever that call returns.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.domain.activity.impl.ActivityFinderBaseImpl;
import com.elnovio.pl.system.database.EmptyQueryProcessor;

import entity.Activity;
import entity.ActivityPattern;
import entity.AssignableQueue;
import entity.Group;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Date;

import typekey.ActivityStatus;

public class ActivityFinderBaseMock implements ActivityFinderBase {
  
  //Fields
  private ActivityPattern _activityPatternToFind;
  
  public static ActivityFinderBase init() {
    return ActivityFinderBaseImpl.init(new ActivityFinderBaseMock());
  }

  //Methods
  public void setActivityPatternToFind(ActivityPattern activityPatternToFind) {
    _activityPatternToFind = activityPatternToFind;
  }

  //======ActivityFinderBase========
  public IQueryBeanResult findUnassignedByGroup(Group group) {
    // The group is not consulted; a fresh empty query over the Activity type is built on each
    // call, so no result object is shared between callers.
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup(Group group) {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult getAllActivities() {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult getTodoListByUser(User user) {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  /**
   * Fixed at zero, which matches the empty results of the query methods.
   */
  public int getVacationAssignReviewActivitiesCount() {
    return 0;
  }

  public IQueryBeanResult getAssignedToCurrentUser() {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  /**
   * The key array is never read, so null or empty arrays give the same empty result.
   */
  public IQueryBeanResult getAssignedToUsers(Key[] usersIDs) {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult getActivitiesByGroup(Group group, boolean onlyRetrieveUnassigned) { 
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult getActivitiesAssignedToUser(User user, Group group) { 
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult findAssignReviewByRelatedActivity(Activity activity){
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult findOpenPendingAssignmentByUser(User user){
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult findByAssignedUser(User user) {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult findOpenByAssignedGroup(Group group) {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  @Override
  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated() {
    // Like the other query methods, this never has activities to escalate, so code that consumes
    // it loops zero times.
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  @Override
  public Activity getActivityIfOpenAndNonEscalated(Key id) {
    // Returns null for any id, so callers take their path for a closed, escalated or absent
    // activity.
    return null;
  }

  public Activity getOldestActivityAssignedToQueue(AssignableQueue queueID) { 
    // Always null, so the queue appears to have no activity waiting.
    return null;
  }
  
  public IQueryBeanResult getActivitiesAsignedToQueue(AssignableQueue queue) { 
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public IQueryBeanResult getClosedActivitiesForUserSinceDate(User user, ActivityStatus status, Date date) {
    // The user, status and date are all ignored; the result is empty whatever the range.
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  @Override
  public IQueryBeanResult findActivitiesInQueuesForGroup(Group group) {
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }
}
