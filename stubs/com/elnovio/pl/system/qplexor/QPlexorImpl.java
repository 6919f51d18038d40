// Stand-in for the platform's query multiplexer: only whether it is started.
package com.elnovio.pl.system.qplexor;

public class QPlexorImpl implements QPlexor {
  private volatile boolean _started;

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
