/*
 * Records smoke-test page activity for each test method into a zip file, and hands browser-mode
 * suite startup and shutdown to a Selenium handler. beforeMethod creates the recorder and passes
 * it to the test's smoke-test helper. afterMethod logs and records the failure page when the test
 * threw, closes the recorder and then lets the helper finish. The helper is reached through the
 * test itself or, for a GosuTestDelegate, through its wrapped instance.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.commons.smoketest.ISmokeTest;
import com.elnovio.commons.smoketest.ISmokeTestHelperInternal;
import com.elnovio.testharness.GWSuiteTagHandler;
import com.elnovio.testharness.GosuTestDelegate;
import com.elnovio.testharness.SmokeTestRuntime;
import com.elnovio.testharness.smoketest.SmokeTestPageRecorderOptions;
import com.elnovio.testharness.smoketest.ZipFileSmokeTestPageRecorder;

import gw.testharness.TestBase;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SmokeTestTagHandler implements EachMethodTagHandler, GWSuiteTagHandler, EnvironmentTagHandler {
  /**
   * Holds the current method's recorder; each beforeMethod replaces it, and it stays null until a
   * beforeMethod assigns it.
   */
  private ZipFileSmokeTestPageRecorder _recorder;

  @Override
  public void beforeMethod(TestBase test) throws Exception {
    final ISmokeTestHelperInternal smokeTestHelper = getSmokeTestHelper(test);
    // The recording is named ClassName.methodName and written under the test's results directory.
    final String recordingName = test.getClassName() + "." + test.getName();

    final SmokeTestPageRecorderOptions.Builder optionsBuilder = SmokeTestPageRecorderOptions.builder()
        .useSystemParameters();

    if (getSmokeTest(test).recordEveryPageTransition()) {
      optionsBuilder.withRecordingLevel(SmokeTestPageRecorderOptions.RecordingLevel.EVERY_PAGE);
    }

    _recorder = new ZipFileSmokeTestPageRecorder(test.getTestResultsDir(), recordingName, optionsBuilder.build());
    smokeTestHelper.beforeMethod(_recorder);
  }

  @Override
  public void afterMethod(TestBase test, Throwable possibleException) {
    final ISmokeTestHelperInternal smokeTestHelper = getSmokeTestHelper(test);
    // The finally block runs the helper's afterMethod even when logging, recording the failure
    // page or closing throws.
    try {
      if (possibleException != null) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        possibleException.printStackTrace(pw);

        logAdditionalFailureDetails(test, smokeTestHelper);
        if (_recorder != null) {
          _recorder.recordFailurePage(smokeTestHelper);
        }
      }

      if (_recorder != null) {
        _recorder.close();
      }
    } finally {
      smokeTestHelper.afterMethod(possibleException);
    }
  }

  @Override
  public void beforeClass(TestBase testBase) {
  }

  @Override
  public void afterClass(TestBase testBase) {
  }

  private ISmokeTestHelperInternal getSmokeTestHelper(final TestBase test) {
    return (ISmokeTestHelperInternal) getSmokeTest(test).getSmokeTest();
  }

  /**
   * A test that is neither a GosuTestDelegate nor an ISmokeTest fails with IllegalStateException.
   * A delegate whose wrapped instance is not an ISmokeTest fails the cast.
   */
  private ISmokeTest getSmokeTest(final TestBase test) {
    if (test instanceof GosuTestDelegate) {
      TestBase testBase = ((GosuTestDelegate) test).getTestBaseDelegateInstance();
      return (ISmokeTest) testBase;
    } else if (test instanceof ISmokeTest) {
      return (ISmokeTest) test;
    } else {
      throw new IllegalStateException("Please fix SmokeTestTagHandler to get the SmokeTest for this type of test");
    }
  }

  private void logAdditionalFailureDetails(final TestBase test, final ISmokeTestHelperInternal helper) {
    test.getLogger().error("Current Page: " + helper.getCurrentPageName());
    test.getLogger().error("Errors On Page:");

    final String[] messages = helper.getMessages();
    if (messages != null) {
      for (final String pageMessage : messages) {
        test.getLogger().error("    * " + pageMessage);
      }
    }
  }

  @Override
  public void startupGWSuite(TestBase testBase) throws Exception {
    // Outside browser mode, suite startup and shutdown do nothing.
    if (SmokeTestRuntime.isBrowserMode()) {
      GWSuiteTagHandler suiteTagHandler = getSuiteTagHandler();
      suiteTagHandler.startupGWSuite(testBase);
    }
  }

  @Override
  public void shutdownGWSuite() throws Exception {
    if (SmokeTestRuntime.isBrowserMode()) {
      GWSuiteTagHandler suiteTagHandler = getSuiteTagHandler();
      suiteTagHandler.shutdownGWSuite();
    }
  }

  /**
   * Loading by name leaves no compile-time reference to the Selenium handler. Each call creates a
   * new instance, so startup and shutdown run on separate objects. A missing class or failed
   * construction becomes UnsupportedOperationException.
   */
  private GWSuiteTagHandler getSuiteTagHandler() {
    // get suite tag handler from selenium module
    try {
      Class<GWSuiteTagHandler> handlerCls = (Class<GWSuiteTagHandler>) Class
          .forName("com.elnovio.testharness.taghandlers.SeleniumTestTagHandlerDelegate");
      return handlerCls.newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new UnsupportedOperationException("Selenium support not found for 'in browser' test");
    }
  }

  @Override
  public void replaceDependencies(TestBase test) {
  }

  @Override
  public void restoreDependencies(TestBase test) {
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
