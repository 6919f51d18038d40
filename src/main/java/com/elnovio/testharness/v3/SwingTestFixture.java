package com.elnovio.testharness.v3;

import gw.pl.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs Swing tests on the Swing event dispatch thread.
 */
public class SwingTestFixture {
  private final SwingTest _test;

  /**
   * Constructs the SwingTestFixture for the given {@link SwingTest}.
   */
  public SwingTestFixture(SwingTest test)
  {
    _test = test;
  }

  /**
   * This method runs the Swing test case.
   */
  public void runTestInSwingThread() throws Throwable {
    try
    {
      // Blocks until the test finishes on the event dispatch thread, so failures reach the calling
      // test thread.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run()
        {
          try
          {
            _test.runSwingTest();
          }
          catch (Throwable t)
          {
            ExceptionUtil.throwUnchecked(t);
          }
        }
      });
    }
    catch (InvocationTargetException e)
    {
      // Unwraps the failure so the test reports the original exception instead of the wrapper.
      throw e.getTargetException();
    }
  }
}
