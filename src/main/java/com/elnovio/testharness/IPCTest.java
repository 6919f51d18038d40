package com.elnovio.testharness;

/**
 * Marks a test that belongs to the PC product; AbstractTestEnvironment.getProductType reads it.
 */
public interface IPCTest extends ITest {
}
