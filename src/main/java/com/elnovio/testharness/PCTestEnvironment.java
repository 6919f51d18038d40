/*
 * Gives one application's fixed display name, short code, standard login password and
 * single-product parameter name to the shared test-environment base class.
 */
package com.elnovio.testharness;

public class PCTestEnvironment extends AbstractTestEnvironment {
  /**
   * Protected, so only same-package code or subclasses can create it.
   */
  protected PCTestEnvironment() {
  }

  @Override
  public String getFullAppName() {
    return "PolicyCenter";
  }

  @Override
  public String getAppName() {
    return "pc";
  }

  @Override
  public String getStandardLoginPassword() {
    return "gw";
  }

  @Override
  public String getSingleProductParameterName() {
    return "PC";
  }
}
