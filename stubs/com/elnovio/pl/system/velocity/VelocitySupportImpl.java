// Stand-in for the platform's template engine support: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.system.velocity;

import com.elnovio.pl.system.dependency.PLDependencies;

public class VelocitySupportImpl implements VelocitySupport {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setVelocitySupport(new VelocitySupportImpl());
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
