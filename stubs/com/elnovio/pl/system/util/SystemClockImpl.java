// Stand-in for the platform's clock: the time of this machine.
package com.elnovio.pl.system.util;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Date;

public class SystemClockImpl implements SystemClockInternal {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setSystemClock(new SystemClockImpl());
  }

  public Date getDateTime() {
    return new Date(currentTimeMillis());
  }

  public long currentTimeMillis() {
    return System.currentTimeMillis();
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
