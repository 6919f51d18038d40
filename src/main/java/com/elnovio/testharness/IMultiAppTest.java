package com.elnovio.testharness;

/**
 * Marks a test that runs across several applications (its product is the one of the running suite); AbstractTestEnvironment.getProductType reads it.
 */
public interface IMultiAppTest extends ITest {
}
