/*
 * Extends the base test environment with methods that return fixed app names, a login password and
 * a product parameter.
 */
package com.elnovio.testharness;

public class THTestEnvironment extends AbstractTestEnvironment {
  /**
   * Protected, so only subclasses or code in the same package can create instances.
   */
  protected THTestEnvironment() { }

  public String getFullAppName()
  {
    return "ToolsHarness";
  }

  public String getAppName()
  {
    return "th";
  }

  public String getStandardLoginPassword()
  {
    return "PLACEHOLDER_PASSWORD";
  }

  public String getSingleProductParameterName()
  {
    return "TH";
  }
}
