// Stand-in for the smoke test type that the platform makes for the Login page of the stand-in web application.
package gw.smoketest;

import com.elnovio.commons.smoketest.BrowserlessSmokeTestHelperBase;

import gw.smoketest.platform.web.MessagesElement;
import gw.smoketest.platform.web.PCFElementId;

public class Login {
  private final BrowserlessSmokeTestHelperBase _helper;

  public Login(BrowserlessSmokeTestHelperBase helper) {
    _helper = helper;
  }

  /** The messages shown on the page's screen. */
  public MessagesElement getMessages() {
    return new MessagesElement(_helper, PCFElementId.fromOldStyleId("Login-LoginScreen-_msgs"));
  }
}
