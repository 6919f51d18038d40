// Stand-in for the platform's sequence generator: the stand-in database has no sequences to read at start.
package com.elnovio.pl.system.database.sequence;

import com.elnovio.pl.system.dependency.PLDependencies;

public class SequenceGeneratorImpl implements SequenceGenerator {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setSequenceGenerator(new SequenceGeneratorImpl());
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
