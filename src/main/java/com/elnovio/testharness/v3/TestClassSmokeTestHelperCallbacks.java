/*
 * Adapts a TestClass to the smoke test helper callback interface. Names are forwarded to the test
 * class, and the app server URL and logger to its API-compatible test environment. The results
 * directory comes from a property, and HTML verification is switched on by an annotation on the
 * test class.
 */
package com.elnovio.testharness.v3;

import gw.api.test.TestClass;
import gw.pl.util.GWProperties;
import gw.testharness.ISmokeTestHelperCallbacks;
import gw.testharness.v3.VerifyHtml;

import java.io.File;

import org.slf4j.Logger;

public class TestClassSmokeTestHelperCallbacks implements ISmokeTestHelperCallbacks {

  private TestClass _testClass;

  public TestClassSmokeTestHelperCallbacks(TestClass testClass) {
    _testClass = testClass;
  }

  @Override
  public File getTestResultsDir() {
    String dir = GWProperties.instance().getProperty("junit.results.dir");
    // If the "junit.results.dir" property is unset, results fall back to /tmp.
    return dir == null ? new File("/tmp") : new File(dir);
  }

  @Override
  public String getAppServerURL() {
    return _testClass.getAPICompatibleTestEnvironment().getAppServerURL();
  }

  @Override
  public String getTestClassName() {
    return _testClass.getTypeName();
  }

  @Override
  public String getName() {
    return _testClass.getName();
  }

  @Override
  public String getAppName() {
    return _testClass.getAppName();
  }

  @Override
  public String getFullAppName() {
    return _testClass.getFullAppName();
  }

  @Override
  public Logger getLogger() {
    return _testClass.getAPICompatibleTestEnvironment().getLogger();
  }

  @Override
  public boolean shouldVerifyHtml() {
    // The runtime class of the test object is checked, so the annotation must be present on the
    // concrete test class as Java reflection sees it.
    return _testClass.getClass().isAnnotationPresent(VerifyHtml.class);
  }
}
