package com.elnovio.commons.performance.gmeter.example;

import com.elnovio.testharness.AbstractPerfAction;

import gw.testharness.ISmokeTestHelper;

/**
 * A perf action (the README's example): each loop logs in to the stand-in web application, saves
 * a note with a priority and logs out, timed as the branch "EditNote".
 */
public class DesktopPerfAction extends AbstractPerfAction {
  private static final String DV = "Desktop-DesktopScreen-DesktopDV-";

  public DesktopPerfAction(String name) {
    super(name);
  }

  /**
   * The branch is pushed before login and popped before logout, so its time covers login but not
   * logout.
   */
  public void testEditNote() {
    ISmokeTestHelper smokeTest = getSmokeTest();
    while (!getLoop().isDone()) {
      getBranchContext().pushBranch("EditNote");
      smokeTest.login("admin", "admin");
      // The loop count makes every saved note different.
      smokeTest.setValue(DV + "Note", "Call back, loop " + getLoop().getLoopCount());
      smokeTest.setElementInSelectByLabel(DV + "Priority", "High");
      smokeTest.click(DV + "Update");
      getBranchContext().popBranch("EditNote");
      smokeTest.logout();
    }
  }

  public void testRefreshNote() {
    ISmokeTestHelper smokeTest = getSmokeTest();
    while (!getLoop().isDone()) {
      getBranchContext().pushBranch("RefreshNote");
      smokeTest.login("admin", "admin");
      smokeTest.setValue(DV + "Note", "Draft " + getThreadNumber());
      smokeTest.refresh();
      getBranchContext().popBranch("RefreshNote");
      smokeTest.logout();
    }
  }

  /** Its last step clicks a button that the page does not have. */
  public void testMissingButton() {
    ISmokeTestHelper smokeTest = getSmokeTest();
    while (!getLoop().isDone()) {
      smokeTest.login("admin", "admin");
      // The page has no Archive button, so this click fails on the Desktop page.
      smokeTest.click(DV + "Archive");
    }
  }
}
