package com.elnovio.testharness;

/**
 * Marks a test that is a platform (PX) test; AbstractTestEnvironment.getProductType reads it.
 */
public interface IGWTest extends ITest {
}
