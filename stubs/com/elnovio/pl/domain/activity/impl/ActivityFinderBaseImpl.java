// Stand-in for the platform's finder of activities, queries over the activities; it holds the finder the platform
// uses (a test puts its own in).
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.Activity;
import entity.Group;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import typekey.ActivityStatus;

public class ActivityFinderBaseImpl implements ActivityFinderBase {
  private static ActivityFinderBase _instance;

  /** Installs the platform's finder. */
  public static ActivityFinderBase init() {
    return init(new ActivityFinderBaseImpl());
  }

  public static ActivityFinderBase init(ActivityFinderBase finder) {
    _instance = finder;
    return finder;
  }

  /** The finder in use, or null. */
  public static ActivityFinderBase getInstance() {
    return _instance;
  }

  private static QueryImpl<Activity> openNonEscalated() {
    QueryImpl<Activity> query = new QueryImpl<Activity>(Activity.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN.get(), false);
    query.getPrimaryTableObject().getRestriction().compareEquals(Activity.ESCALATED_PROP.get(), Boolean.FALSE, false);
    return query;
  }

  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated() {
    return openNonEscalated().getProcessor();
  }

  public Activity getActivityIfOpenAndNonEscalated(Key id) {
    for (Activity activity : openNonEscalated().getProcessor()) {
      if (activity.getID().equals(id)) {
        return activity;
      }
    }
    return null;
  }

  /** The open activities assigned to the group (the stand-in metadata has no queues of their own). */
  public IQueryBeanResult findActivitiesInQueuesForGroup(Group group) {
    QueryImpl<Activity> query = new QueryImpl<Activity>(Activity.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN.get(), false);
    return query.getProcessor();
  }
}
