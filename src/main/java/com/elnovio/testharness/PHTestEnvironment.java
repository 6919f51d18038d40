package com.elnovio.testharness;

/**
 * Supplies constant naming and login values for one application, overriding the base environment's
 * getters with fixed literals.
 */
public class PHTestEnvironment extends AbstractTestEnvironment {
  protected PHTestEnvironment() {
  }

  @Override
  public String getFullAppName() {
    return "PerfHarness";
  }

  @Override
  public String getAppName() {
    return "ph";
  }

  @Override
  public String getStandardLoginPassword() {
    // Same standard login password as the other environments defined alongside it.
    return "gw";
  }

  @Override
  public String getSingleProductParameterName() {
    return "PH";
  }
}
