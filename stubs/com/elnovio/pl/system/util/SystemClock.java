// Stand-in for the platform's clock.
package com.elnovio.pl.system.util;

import com.elnovio.pl.system.dependency.Startable;

import java.util.Date;

public interface SystemClock extends Startable {
  Date getDateTime();

  long currentTimeMillis();
}
