// Stand-in for the platform's finder of activities.
package com.elnovio.pl.domain.activity;

import entity.Activity;
import entity.Group;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public interface ActivityFinderBase {
  IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated();

  Activity getActivityIfOpenAndNonEscalated(Key id);

  IQueryBeanResult findActivitiesInQueuesForGroup(Group group);
}
