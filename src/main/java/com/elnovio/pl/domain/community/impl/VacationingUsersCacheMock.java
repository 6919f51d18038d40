/*
 * Test double for VacationingUsersCache that returns a fixed array of keys set through
 * setVacationingUserIDs, whoever the asking user is. init registers a new instance with
 * PLDependencies, and start and stop do nothing.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.VacationingUsersCache;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;

import java.util.List;

public class VacationingUsersCacheMock implements VacationingUsersCache {

  private List _vacationingUserIDs;

  public static void init() {
    PLDependencies.setVacationingUsersCache(new VacationingUsersCacheMock());
  }

  public void setVacationingUserIDs(List vacationinUserIDs) {
    _vacationingUserIDs = vacationinUserIDs;
  }

  public void start() throws Exception {
  }

  /**
   * With no list set it returns a zero-length array; a list of two Keys gives an array of length
   * two, whatever forUserID is passed. toArray fails if an element is not a Key.
   */
  public Key[] getVacationingUsers(Key forUserID) {
    if (_vacationingUserIDs == null) {
      return new Key[0];
    }
    else {
      return (Key[]) _vacationingUserIDs.toArray(new Key[_vacationingUserIDs.size()]);
    }
  }
  public void stop() throws Exception {
  }
}
