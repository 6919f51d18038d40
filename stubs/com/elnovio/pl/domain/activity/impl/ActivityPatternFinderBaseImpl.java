// Stand-in for the platform's finder of activity patterns: it holds the finder the platform uses (a test puts its own in).
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;

public class ActivityPatternFinderBaseImpl {
  private static ActivityPatternFinderBase _instance;

  public static ActivityPatternFinderBase init(ActivityPatternFinderBase finder) {
    _instance = finder;
    return finder;
  }

  /** The finder in use, or null. */
  public static ActivityPatternFinderBase getInstance() {
    return _instance;
  }
}
