// Stand-in for the platform's finder of activity patterns: it holds the finder the platform uses (a test puts its own in);
// the platform's own finds nothing the stand-in metadata does not declare.
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;

public class ActivityPatternFinderBaseImpl implements ActivityPatternFinderBase {
  private static ActivityPatternFinderBase _instance;

  /** Installs the platform's finder. */
  public static ActivityPatternFinderBase init() {
    return init(new ActivityPatternFinderBaseImpl());
  }

  public static ActivityPatternFinderBase init(ActivityPatternFinderBase finder) {
    _instance = finder;
    return finder;
  }

  /** The finder in use, or null. */
  public static ActivityPatternFinderBase getInstance() {
    return _instance;
  }
}
