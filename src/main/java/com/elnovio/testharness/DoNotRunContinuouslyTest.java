package com.elnovio.testharness;

/**
 * A test marker interface indicating that this test should not run continuously.
 */

public interface DoNotRunContinuouslyTest {

}
