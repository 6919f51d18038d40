package com.elnovio.testharness;

/**
 * A test marker interface indicating that this test should not run during night hours.
 */

public interface DoNotRunAtNightTest {

}
