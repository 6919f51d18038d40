// Stand-in for the platform's business calendar: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.system.calendar.BusinessCalendar;
import com.elnovio.pl.system.dependency.PLDependencies;

public class BusinessCalendarImpl implements BusinessCalendar {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setBusinessCalendar(new BusinessCalendarImpl());
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
