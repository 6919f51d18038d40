package com.elnovio.testharness;

/**
 * Sets and clears the product dependency set around tests.
 */
public interface TestDependencyEnvironment {

  /**
   * Sets the current product dependency set.
   */

  void setProductDependencySet();

  /**
   * This clears the productDependencySet.
   */
  void clearProductDependencySet();
}
