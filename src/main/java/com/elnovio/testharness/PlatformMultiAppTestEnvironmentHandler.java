/*
 * Supplies the driving side of a multi-app test with its settings by overriding the multi-JVM
 * driving base class's hooks. Every value except the remote annotation name is read from the
 * MultiAppTest annotation on the running test.
 */
package com.elnovio.testharness;

import gw.testharness.MultiAppTest;
import gw.testharness.RemoteAppTest;
import gw.testharness.TestBase;

/**
 * Driving-side handler for multi-app tests; reads its settings from the test's MultiAppTest annotation.
 */
public class PlatformMultiAppTestEnvironmentHandler extends MultiJVMDrivingTestEnvironmentHandlerBase implements MultiAppTestEnvironmentHandler {
  @Override
  protected String[] getTargetEndpoints(TestBase test) {
    return TestingFrameworkUtil.getAnnotation(test, MultiAppTest.class).targetEndPoints();
  }

  @Override
  protected boolean isCarbonTest(TestBase test) {
    MultiAppTest multiAppTest = TestingFrameworkUtil.getAnnotation(test, MultiAppTest.class);
    // True only for the four release names listed, compared ignoring case, so "Maui" and "MAUI"
    // both match. Any other release name gives false.
    return multiAppTest.remoteProductReleaseName().equalsIgnoreCase("hawaii") ||
           multiAppTest.remoteProductReleaseName().equalsIgnoreCase("drake") ||
           multiAppTest.remoteProductReleaseName().equalsIgnoreCase("maui") ||
           multiAppTest.remoteProductReleaseName().equalsIgnoreCase("oahu");
  }

  @Override
  protected String getRemoteProductLowerCase(TestBase test) {
    MultiAppTest multiAppTest = TestingFrameworkUtil.getAnnotation(test, MultiAppTest.class);
    // Uses whatever the remoteProduct value's toString gives, lowercased; for example, a value
    // printing as "PX" becomes "px".
    return multiAppTest.remoteProduct().toString().toLowerCase();
  }

  @Override
  protected String getRemoteTestAnnotationString() {
    // This is the simple name "RemoteAppTest", not the package-qualified name.
    return RemoteAppTest.class.getSimpleName();
  }

  @Override
  protected String getTestInstanceIntrinsicTypeName(TestBase test) {
    MultiAppTest multiAppTest = TestingFrameworkUtil.getAnnotation(test, MultiAppTest.class);
    // The remote test type name is taken verbatim from the annotation's remoteAppTest string.
    return multiAppTest.remoteAppTest();
  }
}
