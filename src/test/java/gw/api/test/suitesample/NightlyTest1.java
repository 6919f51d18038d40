package gw.api.test.suitesample;

import gw.testharness.v3.Suites;

/**
 * A test of the sample base class that belongs to the suite named nightly.
 */
@Suites("nightly")
public class NightlyTest1 extends SampleTestClass {
  /**
   * The only test of the nightly suite, and it passes.
   */
  public void testLongRun() {
    assertTrue(Long.MAX_VALUE > Integer.MAX_VALUE);
  }
}
