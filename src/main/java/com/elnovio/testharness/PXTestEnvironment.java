package com.elnovio.testharness;

/**
 * Fixes one application's names and login password by returning constants from each overridden
 * base environment getter.
 */
public class PXTestEnvironment extends AbstractTestEnvironment {
  protected PXTestEnvironment() {
  }

  @Override
  public String getFullAppName() {
    return "ExampleCenter";
  }

  @Override
  public String getAppName() {
    // Lowercase short code; the single-product parameter name below is its uppercase form.
    return "px";
  }

  @Override
  public String getStandardLoginPassword() {
    return "gw";
  }

  @Override
  public String getSingleProductParameterName() {
    return "PX";
  }
}
