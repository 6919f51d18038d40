/*
 * Gives the base test environment one application's fixed names, parameter name and login password
 * as constants.
 */
package com.elnovio.testharness;

public class CCTestEnvironment extends AbstractTestEnvironment
{
  protected CCTestEnvironment()
  {
    super();
  }

  public String getFullAppName()
  {
    return "ClaimCenter";
  }

  public String getAppName()
  {
    return "cc";
  }

  public String getStandardLoginPassword()
  {
    // Same password literal as the other environments in this package.
    return "gw";
  }
  
  public String getSingleProductParameterName()
  {
    return "CC";
  }
  
}
