/*
 * Adapts a TestBase to ISmokeTestHelperCallbacks. Each call reads the results directory, server
 * URL, names and logger from the wrapped test and its environment, while the application names
 * come from Version.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.server.Version;

import gw.testharness.ISmokeTestHelperCallbacks;
import gw.testharness.TestBase;
import gw.testharness.v3.VerifyHtml;

import java.io.File;

import org.slf4j.Logger;

public class TestBaseSmokeTestHelperCallbacks implements ISmokeTestHelperCallbacks
{
  private TestBase _testBase;

  public TestBaseSmokeTestHelperCallbacks(TestBase testBase)
  {
    _testBase = testBase;
  }

  public File getTestResultsDir()
  {
    return _testBase.getTestResultsDir();
  }

  public String getAppServerURL()
  {
    return _testBase.getTestEnvironment().getAppServerURL();
  }

  public String getTestClassName()
  {
    return _testBase.getClassName();
  }

  public String getName()
  {
    return _testBase.getName();
  }

  public String getAppName()
  {
    // The short name is the application code; getFullAppName returns Version.getAppName instead.
    return Version.getAppCode();
  }

  public String getFullAppName() {
    return Version.getAppName();
  }

  public Logger getLogger() {
    return _testBase.getLogger();
  }

  public boolean shouldVerifyHtml()
  {
    // Checked on the test's runtime class, so annotating the concrete test class turns
    // verification on.
    return _testBase.getClass().isAnnotationPresent( VerifyHtml.class );
  }
}
