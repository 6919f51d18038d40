package com.elnovio.testharness;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the global smoke test run settings. They can be initialized from the "smoketest.properties" system property,
 * given as a comma separated list: browser mode, minimize window, run each test in a new browser.
 */
public class SmokeTestRuntime {

  public static final String SMOKE_TEST_PACKAGE_NAME = "gw.smoketest";
  private static boolean _isBrowserMode;
  private static boolean _minimizeWindow = false;
  private static boolean _runEachTestInNewBrowser;
  private static boolean _restrictedToBrowserOnlyTests = false;

  static {
    // The property must hold at least three comma-separated values; fewer make split[2] throw and
    // the class fail to initialize.
    String property = System.getProperty("smoketest.properties");
    // Without the property all settings default to false
    if (property != null) {
      String[] split = StringUtils.split(property, ",");
      // Boolean.valueOf treats anything other than "true", ignoring case, as false.
      init(Boolean.valueOf(split[0]), Boolean.valueOf(split[1]), Boolean.valueOf(split[2]));
    }
  }

  /**
   * The restricted-to-browser-only flag is not touched here; it changes only through its own
   * setter.
   */
  public static void init(boolean isBrowserMode, boolean minimizeWindow, boolean runEachTestInNewBrowser) {
    _isBrowserMode = isBrowserMode;
    _minimizeWindow = minimizeWindow;
    _runEachTestInNewBrowser = runEachTestInNewBrowser;
  }

  public static boolean isBrowserMode() {
    return _isBrowserMode;
  }

  public static void setBrowserMode(boolean isBrowserMode) {
    _isBrowserMode = isBrowserMode;
  }

  public static boolean shouldMinimizeWindow() {
    return _minimizeWindow;
  }

  public static boolean shouldRunEachTestInNewBrowser() {
    return _runEachTestInNewBrowser;
  }

  public static boolean isRestrictedToBrowserOnlyTests() {
    return _restrictedToBrowserOnlyTests;
  }

  public static void setRestrictedToBrowserOnlyTests(boolean b) {
    _restrictedToBrowserOnlyTests = b;
  }
}
