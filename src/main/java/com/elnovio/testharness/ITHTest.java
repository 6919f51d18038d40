package com.elnovio.testharness;

/**
 * Marks a test that belongs to the TH product; AbstractTestEnvironment.getProductType reads it.
 */
public interface ITHTest extends ITest {
}
