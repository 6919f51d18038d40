/*
 * Adds nothing to BrowserlessSmokeTestHelperBase; it only passes its callbacks to the base
 * constructor.
 */
package com.elnovio.commons.smoketest;

import gw.testharness.ISmokeTestHelperCallbacks;

public class ServerModeSmokeTestHelper extends BrowserlessSmokeTestHelperBase {

  public ServerModeSmokeTestHelper(ISmokeTestHelperCallbacks smokeTest) {
    super(smokeTest);
  }

}
