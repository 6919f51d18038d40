package com.elnovio.testharness;

/**
 * Use this interface to mark a TestBase class as containing tests that take a long time to execute.
 */
public interface SlowTest {
}
