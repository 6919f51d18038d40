package com.elnovio.testharness;

/**
 * Marks a test that belongs to the AB product; AbstractTestEnvironment.getProductType reads it.
 */
public interface IABTest extends ITest {
}
