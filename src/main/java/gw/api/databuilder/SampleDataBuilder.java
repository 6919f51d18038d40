package gw.api.databuilder;

import gw.testharness.TestBase;

/**
 * Creates sample data.
 */
public interface SampleDataBuilder {

  /**
   * Generates sample data for smoke tests.
   */
  public abstract void generateForSmokeTest();

  /**
   * Generates sample data for release tests.
   */
  public abstract void generateForReleaseTest(TestBase testBase);

}
