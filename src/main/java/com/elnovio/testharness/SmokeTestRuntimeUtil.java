/*
 * Chooses and builds the smoke test helper for a test from the global mode in SmokeTestRuntime and
 * the kind of callbacks object given. Browser mode wins first, then callbacks implementing
 * PerfActionSmokeTestHelperCallbacks get the perf helper, and all others the server-mode helper.
 * The factory can be swapped; the default one creates the browser helper by a reflective static
 * call. finalizePersistentState acts only when browser mode reuses one browser across tests.
 */
package com.elnovio.testharness;

import com.elnovio.commons.smoketest.RemoteModeSmokeTestHelper;
import com.elnovio.commons.smoketest.ServerModeSmokeTestHelper;

import gw.lang.reflect.ReflectUtil;
import gw.testharness.ISmokeTestHelper;
import gw.testharness.ISmokeTestHelperCallbacks;

public class SmokeTestRuntimeUtil {

  public static ISmokeTestHelper createInstanceForTest(ISmokeTestHelperCallbacks testBase, Object persistentState) {
    return createInstanceForTest(testBase, persistentState, new DefaultSmokeTestHelperFactory());
  }

  /**
   * The checks run in this order, so perf callbacks still get the browser helper when browser mode
   * is on.
   */
  public static ISmokeTestHelper createInstanceForTest(ISmokeTestHelperCallbacks testBase, Object persistentState, SmokeTestHelperFactory factory) {
    if (SmokeTestRuntime.isBrowserMode()) {
      logTestEnvironment("Browser test in Ext JS mode", testBase);
      return factory.createBrowserModeSmokeTestHelper(testBase, persistentState);
    }

    if (!(testBase instanceof PerfActionSmokeTestHelperCallbacks)) {
      logTestEnvironment("Server smoke test in Ext JS mode", testBase);
      return factory.createServerModeSmokeTestHelper(testBase);
    }

    logTestEnvironment("Performance smoke test in Ext JS mode", testBase);
    return factory.createPerfSmokeTestHelper((PerfActionSmokeTestHelperCallbacks) testBase);
  }

  public interface SmokeTestHelperFactory {
    ISmokeTestHelper createBrowserModeSmokeTestHelper(ISmokeTestHelperCallbacks testBase, Object persistentState);

    ISmokeTestHelper createServerModeSmokeTestHelper(ISmokeTestHelperCallbacks testBase);

    ISmokeTestHelper createPerfSmokeTestHelper(PerfActionSmokeTestHelperCallbacks testBase);
  }

  public static class DefaultSmokeTestHelperFactory implements SmokeTestHelperFactory {

    @Override
    public ISmokeTestHelper createBrowserModeSmokeTestHelper(ISmokeTestHelperCallbacks testBase, Object persistentState) {
      // Called by class and method name, so this file has no compile-time reference to the browser
      // helper class; persistentState is passed straight through.
      return (ISmokeTestHelper) ReflectUtil.invokeStaticMethod(
          "com.elnovio.commons.smoketest.BrowserSmokeTestHelperFactory",
          "createBrowserExtJSHelper",
          new Object[]{testBase, persistentState});
    }

    @Override
    public ISmokeTestHelper createServerModeSmokeTestHelper(ISmokeTestHelperCallbacks testBase) {
      return new ServerModeSmokeTestHelper(testBase);
    }

    @Override
    public ISmokeTestHelper createPerfSmokeTestHelper(PerfActionSmokeTestHelperCallbacks testBase) {
      return new RemoteModeSmokeTestHelper(testBase);
    }
  }

  /**
   * Logged at debug level on the test's own logger, once per helper created.
   */
  private static void logTestEnvironment(String testEnvironment, ISmokeTestHelperCallbacks testBase) {
    testBase.getLogger().debug("***** Smoke test environment: " + testEnvironment + " *****");
  }

  /**
   * Does nothing unless browser mode is on and each test does not get a new browser.
   */
  public static void finalizePersistentState(Object persistentState) {
    if (SmokeTestRuntime.isBrowserMode() && !SmokeTestRuntime.shouldRunEachTestInNewBrowser()) {
      ReflectUtil.invokeStaticMethod("com.elnovio.commons.smoketest.BrowserModeHelper", "finalizePersistentState", new Object[]{persistentState});
    }
  }
}
