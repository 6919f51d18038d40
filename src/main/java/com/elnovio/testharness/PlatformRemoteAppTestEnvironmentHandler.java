/*
 * Remote side of a multi-app test. After the base beforeClass setup, it sets system properties
 * that point web-service calls back at the driving app. It builds them from the driving app's
 * host, port and name fields, which it inherits.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.testharness.RemoteAppTest;
import gw.testharness.TestBase;

public class PlatformRemoteAppTestEnvironmentHandler extends MultiJVMRemoteTestEnvironmentHandlerBase implements RemoteAppTestEnvironmentHandler {
  public void beforeClass(TestBase testBase) {
    super.beforeClass(testBase);

    overrideEndPoints(testBase);
  }

  private void overrideEndPoints(TestBase testBase) {
    // A driving-app port of -1 means there is no way back, so no properties are set.
    if (canTalkBackToDrivingApp()) {
      configureWSIOverrideProperty();
    }
  }

  private void configureWSIOverrideProperty() {
    if (drivingAppName == null) {
      PLLoggerCategory.TEST.info("drivingAppName is null in remote test. Can't set multiapp property to configure WSI webservice app URL.");
    } else {
      String drivingAppURL = "http://" + drivingAppHostname + ":" + drivingAppPort + "/" + drivingAppName;
      // The key ends in the driving app's name, so each driving app has its own property. The same
      // URL is also stored under the perf-action driving-server key.
      String remoteProperty = "gw.multiapp.remote.app." + drivingAppName;
      System.setProperty(remoteProperty, drivingAppURL);
      System.setProperty("gw.perfaction.PerfAPIUtl.drivingAppServer", drivingAppURL);
      PLLoggerCategory.TEST.info("Set " + remoteProperty + " to " + drivingAppURL + " for WSI webservice app URL");
    }
  }

  private boolean canTalkBackToDrivingApp() {
    return drivingAppPort != -1;
  }

  protected String[] getTargetEndpoints(TestBase test) {
    // The remote side reads its endpoints from RemoteAppTest rather than MultiAppTest.
    return TestingFrameworkUtil.getAnnotation(test, RemoteAppTest.class).targetEndPoints();
  }
}
