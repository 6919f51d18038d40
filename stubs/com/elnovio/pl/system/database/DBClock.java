// Stand-in for the platform's clock that follows the database server's time: the stand-in database runs on this
// machine, so its time is this machine's.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.SystemClockImpl;

public class DBClock extends SystemClockImpl {
  public static void init() {
    PLDependencies.setSystemClock(new DBClock());
  }
}
