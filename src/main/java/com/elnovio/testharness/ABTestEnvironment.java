/*
 * Supplies the base test environment with one application's fixed display name, short name,
 * parameter name and login password.
 */
package com.elnovio.testharness;

public class ABTestEnvironment extends AbstractTestEnvironment
{
  /**
   * Protected, so only same-package code or subclasses can create it.
   */
  protected ABTestEnvironment()
  {
    super();
  }
  
  public String getFullAppName()
  {
    return "ContactCenter";
  }

  public String getAppName()
  {
    return "ab";
  }
  
  public String getStandardLoginPassword()
  {
    return "gw";
  }
  
  public String getSingleProductParameterName()
  {
    return "AB";
  }
  
}
