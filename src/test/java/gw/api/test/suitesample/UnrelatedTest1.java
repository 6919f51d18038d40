package gw.api.test.suitesample;

import gw.api.test.TestClass;

/**
 * A test class that does not extend the sample base class.
 */
public class UnrelatedTest1 extends TestClass {
  /**
   * SampleTestClass suites never include this test, as the counts in SuiteBuilderTest show.
   */
  public void testNothing() {
  }
}
