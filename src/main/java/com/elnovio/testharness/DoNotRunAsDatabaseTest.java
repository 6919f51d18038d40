package com.elnovio.testharness;

/**
 * Indicates that a Test case or test method should NOT be run as a database test.
 */
public interface DoNotRunAsDatabaseTest {
}
