// Stand-in for the platform's clock that follows the database server's time: the stand-in database runs on this
// machine, so its time is this machine's.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.SystemClock;

import java.util.Date;

public class DBClock implements SystemClock {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setSystemClock(new DBClock());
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
