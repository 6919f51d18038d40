package com.elnovio.testharness;

/**
 * Marks a test that belongs to the BC product; AbstractTestEnvironment.getProductType reads it.
 */
public interface IBCTest extends ITest {
}
