/*
 * Swaps the system clock for a mock while a test runs and restores the real clock afterwards. The
 * saved clock is held in a static field shared by all instances.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.testharness.mock.SystemClockMock;

import gw.testharness.TestBase;

public class ChangesCurrentTimeTagHandler implements EnvironmentTagHandler {


  /**
   * Non-null only between replace and restore. It also acts as the flag that a mock is in place.
   */
  private static SystemClock _originalSystemClock;


  @Override
  public void replaceDependencies(TestBase test) {
    // A second replace without a restore keeps the first saved clock, so the real clock is never
    // lost to the mock.
    if (_originalSystemClock == null) {
      _originalSystemClock = PLDependencies.getSystemClock();
      SystemClockMock.init();
    }
  }

  @Override
  public void restoreDependencies(TestBase test) {
    if (_originalSystemClock != null) {
      PLDependencies.setSystemClock(InternalMethods.asSystemClockInternal(_originalSystemClock));
      // Cleared so the next replace captures the clock again.
      _originalSystemClock = null;
    }
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }

}
