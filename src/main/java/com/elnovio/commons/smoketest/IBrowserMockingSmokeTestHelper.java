/*
 * Adds browser-like operations to a smoke test helper. These cover the bytes of the current HTML
 * page, a confirm dialog's message and result, page requests from form name and value pairs, and
 * navigation to a server URL with parameters.
 */
package com.elnovio.commons.smoketest;

import gw.testharness.ISmokeTestHelper;
import gw.testharness.ISmokeTestHelperCallbacks;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public interface IBrowserMockingSmokeTestHelper extends ISmokeTestHelper {

  ISmokeTestHelperCallbacks getTestBase();

  ByteBuffer getCurrentHtmlPage();

  void setConfirmMessage(String message);

  /**
   * Pairs with setConfirmMessage for the confirm dialog flow.
   */
  boolean getConfirmDialogResult();

  void requestPage(Map<String, String[]> namedValuePairs);

  String goToServerURL (String serverURLPrefix, Map<String, String> urlParamList)
          throws IOException;

}
