/*
 * Keeps a settable unit count and fixed dummy user and group sizes, and leaves the raw user count
 * to subclasses through calculateNumUsers. getTotalNumUsers takes that raw count and rounds it up
 * to a whole number of groups.
 */
package com.elnovio.pl.performance.gmeter;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;

public abstract class PlatformPerfDataSetDef implements PerfDataSetDefBase {
  private int _unitCount;

  public PlatformPerfDataSetDef(int unitCount) {
    _unitCount = unitCount;
  }

  public int getUnitCount() {
    return _unitCount;
  }

  public void setUnitCount(int unitCount) {
    this._unitCount = unitCount;
  }

  public int getMinDummyUsersPerPerfGroup() {
    return 3;
  }

  public int getMaxDummyUsersPerPerfGroup() {
    return 3;
  }

  public int getNumGroupsPerIntermediateGroup() {
    return 3;
  }

  public int getMinDummyGroupsPerPerfGroup() {
    return 1;
  }

  public int getMaxDummyGroupsPerPerfGroup() {
    return 1;
  }

  public int getMinDummyUsersPerDummyGroup() {
    return 5;
  }

  public int getMaxDummyUsersPerDummyGroup() {
    return 5;
  }

  public int getTotalNumUsers() {
    int result = calculateNumUsers();

    // round up to a whole number of groups
    int usersPerGroup = getNumUsersPerGroup();
    // Example: 23 users at 5 per group leaves a remainder of 3, so 2 are added to give 25. An
    // exact multiple is returned unchanged, and a per-group count of zero throws
    // ArithmeticException here.
    int remainder = result % usersPerGroup;
    if (remainder > 0) {
      result = result + (usersPerGroup - remainder);
    }

    return result;
  }

  public abstract int calculateNumUsers();
}
