/*
 * Checks that RunGosuTestSuite runs the class named by its TEST_FQN system property, and that
 * suite() throws IllegalArgumentException when the property is unset.
 */
package com.elnovio.testharness.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gw.api.test.suitesample.CheckoutTest1;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * RunGosuTestSuite runs the one test class that its system property names, and refuses to run without it.
 */
public class RunGosuTestSuiteTest {
  @Test
  public void runsTheClassNamedByItsProperty() {
    // Set before JUnitCore builds the suite, which reads it.
    System.setProperty(RunGosuTestSuite.TEST_FQN, CheckoutTest1.class.getName());
    try {
      Result result = JUnitCore.runClasses(RunGosuTestSuite.class);

      // Two tests ran and only testDiscount failed.
      assertEquals(2, result.getRunCount());
      assertEquals(1, result.getFailureCount());
      assertEquals("testDiscount", result.getFailures().get(0).getDescription().getMethodName());
    } finally {
      // Cleared in finally so that needsTheProperty sees it unset, whichever test runs first.
      System.clearProperty(RunGosuTestSuite.TEST_FQN);
    }
  }

  @Test
  public void needsTheProperty() throws Exception {
    try {
      RunGosuTestSuite.suite();
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("gw.testharness.v3.test.fqn required system property is not set", e.getMessage());
    }
  }
}
