/*
 * Implements ActivityPatternFinderBase so that tests can check which lookups ran and with what
 * arguments. Every lookup returns the pattern set through setActivityPatternToFind, or an empty
 * query. Calls with a type or code write their last argument into shared fields that tests read
 * back through the getters. Each call overwrites those fields, so they show only the latest
 * values. Calls that take only a code leave the stored type from an earlier call unchanged, and
 * the reverse is also true. init passes a new instance to ActivityPatternFinderBaseImpl.init and
 * returns its result.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;
import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import entity.Activity;
import entity.ActivityPattern;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

import typekey.ActivityType;

public class ActivityPatternFinderBaseMock implements ActivityPatternFinderBase {

  //Fields
  private ActivityPattern _activityPatternToFind;
  /**
   * Set to true by getActivityPattern, despite the "get...s" name. None of the flags is ever
   * cleared.
   */
  private boolean _getActivityPatternsByTypeAndCodeCalled;
  private boolean _findActivityPatternsByTypeAndCodeCalled;
  private ActivityType _activityTypeParam;
  private String _codeParam;

  public static ActivityPatternFinderBase init() {
    return ActivityPatternFinderBaseImpl.init(new ActivityPatternFinderBaseMock());
  }

  //Methods
  public boolean isGetActivityPatternsByTypeAndCodeCalled() {
    return _getActivityPatternsByTypeAndCodeCalled;
  }

  public boolean isFindActivityPatternsByTypeAndCodeCalled() {
    return _findActivityPatternsByTypeAndCodeCalled;
  }

  public ActivityType getActivityTypeParam() {
    return _activityTypeParam;
  }

  public String getCodeParam() {
    return _codeParam;
  }


  //properties
  public ActivityPattern getActivityPatternToFind() {
    return _activityPatternToFind;
  }

  public void setActivityPatternToFind(ActivityPattern activityPatternToFind) {
    _activityPatternToFind = activityPatternToFind;
  }


  //======ActivityPatternFinderBase========
  public IQueryBeanResult findAllInstances() {
    // Records nothing and ignores the configured pattern, always returning an empty query.
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }
  public IQueryBeanResult findActivityPatternsByTypeAndCode(ActivityType activityType, String code) {
    // Only this method sets this flag; the configured pattern is not returned here, only an empty
    // query.
    _findActivityPatternsByTypeAndCodeCalled = true;
    _activityTypeParam = activityType;
    _codeParam = code;
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get()); 
  }

  public ActivityPattern getActivityPattern(ActivityType type, String code){
    _getActivityPatternsByTypeAndCodeCalled = true;
    _activityTypeParam = type;
    _codeParam = code;
    return _activityPatternToFind; 
  }

  public IQueryBeanResult findActivityPatternsByCode(String code) {
    _codeParam = code;

    // With a pattern configured, the result is a one-element list query holding it; otherwise it
    // is empty. The code only ever gets recorded, never compared.
    if (_activityPatternToFind != null) {
      List list = new ArrayList();
      list.add(_activityPatternToFind);
      return (IQueryBeanResult) new ListQueryProcessor(list, Activity.TYPE.get());
    }

    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public ActivityPattern getActivityPatternByCode(String code) {
    _codeParam = code;
    return _activityPatternToFind;
  }

  public Key getActivityPatternIdByCode(String code) {
    // The code is not recorded here, unlike the other code lookups. The id comes from the
    // configured pattern, or is null when there is none.
    return _activityPatternToFind == null ? null : _activityPatternToFind.getID();
  }

  public IQueryBeanResult findActivityPatternsByType(ActivityType activityType) {
    _activityTypeParam = activityType;
    return (IQueryBeanResult) new EmptyQueryProcessor(Activity.TYPE.get());
  }

  public ActivityPattern getActivityPatternByType(ActivityType type) {
    _activityTypeParam = type;
    return _activityPatternToFind;
  }
}
