package com.elnovio.testharness;

/**
 * Marks a test that belongs to the PX product; AbstractTestEnvironment.getProductType reads it.
 */
public interface IPXTest extends ITest {
}
