package com.elnovio.testharness;

/**
 * Indicates that a Test case or test method should NOT be run by the test harness.   
 */
public interface DoNotRunInHarnessTest {
}
