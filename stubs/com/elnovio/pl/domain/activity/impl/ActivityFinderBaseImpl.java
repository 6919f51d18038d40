// Stand-in for the platform's finder of activities: it holds the finder the platform uses (a test puts its own in).
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityFinderBase;

public class ActivityFinderBaseImpl {
  private static ActivityFinderBase _instance;

  public static ActivityFinderBase init(ActivityFinderBase finder) {
    _instance = finder;
    return finder;
  }

  /** The finder in use, or null. */
  public static ActivityFinderBase getInstance() {
    return _instance;
  }
}
