package com.elnovio.test.dynamicsample;

import static org.junit.Assert.assertTrue;

import com.elnovio.test.NonUnitTestClass;

import org.junit.Test;

/**
 * Named like a test, but marked as no unit test, so DynamicSuite leaves it out.
 */
@NonUnitTestClass
public class ExcludedTest {
  /**
   * If it ran, both counts in DynamicSuiteTest would be one higher.
   */
  @Test
  public void isLeftOut() {
    assertTrue(true);
  }
}
