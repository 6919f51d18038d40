/*
 * Drives the desktop page through the smoke-test helper: logs in, checks the user and priority
 * options, sets a note and a priority, reads both back after a refresh, saves with Update, checks
 * for the info message and no errors, then logs out to Login.
 */
package com.elnovio.testharness.smoketest;

import com.elnovio.testharness.AbstractSmokeTestBase;

import gw.smoketest.Desktop;

import java.util.Arrays;

/**
 * A hand-written smoke test (the README's example): the test environment starts the stand-in web
 * application on Jetty, and the server-mode helper drives it over HTTP.
 */
public class DesktopSmokeTest extends AbstractSmokeTestBase {
  /**
   * Shared prefix of the widget ids on the desktop detail view; each id is this plus the field
   * name.
   */
  private static final String DV = "Desktop-DesktopScreen-DesktopDV-";

  public DesktopSmokeTest(String name) {
    super(name);
  }

  public void testEditNoteAndPriority() {
    _smokeTest.login("admin", "admin");
    assertEquals("Desktop", _smokeTest.getCurrentPageName());
    assertEquals("admin", _smokeTest.getValue(DV + "User"));
    assertEquals(Arrays.asList("Low", "Normal", "High"), Arrays.asList(_smokeTest.getOptionLabelsInSelect(DV + "Priority")));

    _smokeTest.setValue(DV + "Note", "Call back on Monday");
    _smokeTest.setElementInSelectByLabel(DV + "Priority", "High");
    _smokeTest.refresh();
    assertEquals("Call back on Monday", _smokeTest.getValue(DV + "Note"));
    // The select's value is lowercase while its label is "High", so this checks the value that the
    // label picked.
    assertEquals("high", _smokeTest.getValue(DV + "Priority"));

    _smokeTest.click(DV + "Update");
    assertThat(((Desktop) getCurrentPage()).getMessages()).hasInfoMessage("Changes saved").hasNoErrorMessages();

    _smokeTest.logout();
    assertEquals("Login", _smokeTest.getCurrentPageName());
  }
}
