// Stand-in for the platform's sorter of the entities a commit validates; it is started and stopped with the server.
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ValidatableBeanSorterDefaultImpl implements ValidatableBeanSorter {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setValidatableBeanSorter(new ValidatableBeanSorterDefaultImpl());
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
