package com.elnovio.testharness;

/**
 * A no-op dependency environment, shared through INSTANCE.
 */
public class GWTestDependencyEnvironment implements TestDependencyEnvironment {

  public static TestDependencyEnvironment INSTANCE = new GWTestDependencyEnvironment();

  @Override
  public void clearProductDependencySet() {
    // default implementation: do nothing
  }

  @Override
  public void setProductDependencySet() {
    // default implementation: do nothing
  }

}
