package com.elnovio.testharness;

/**
 * Marks a test that belongs to the CC product; AbstractTestEnvironment.getProductType reads it.
 */
public interface ICCTest extends ITest {
}
