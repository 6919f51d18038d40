/*
 * Fills in the base test environment with one application's fixed names, product parameter name
 * and login password.
 */
package com.elnovio.testharness;

public class BCTestEnvironment extends AbstractTestEnvironment
{
  protected BCTestEnvironment()
  {
    super();
  }
  
  public String getFullAppName()
  {
    return "BillingCenter";
  }

  public String getAppName()
  {
    return "bc";
  }

  public String getStandardLoginPassword()
  {
    return "gw";
  }
  
  /**
   * Upper-case form of the lower-case short name returned by getAppName.
   */
  public String getSingleProductParameterName()
  {
    return "BC";
  }
  
}
