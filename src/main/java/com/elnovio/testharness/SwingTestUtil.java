/*
 * Runs a Runnable on the Swing event dispatch thread, waits for it to finish, and rethrows in the
 * calling thread whatever it threw.
 */
package com.elnovio.testharness;

import gw.pl.util.ExceptionUtil;

import javax.swing.SwingUtilities;

public class SwingTestUtil
{
  public static void runTestInUIThread(final Runnable runnable)
  {
    // A one-element array lets the anonymous Runnable hand its throwable back, since captured
    // locals must be effectively final.
    final Throwable[] caughtException = {null};
    Runnable exceptionCatcher = new Runnable()
    {
      public void run()
      {
        try
        {
          runnable.run();
        }
        catch (Throwable e)
        {
          caughtException[0] = e;
        }
      }
    };
    try
    {
      SwingUtilities.invokeAndWait(exceptionCatcher);
    }
    catch (Exception e)
    {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
    if (caughtException[0] != null)
    {
      final Throwable exception = caughtException[0];
      // Errors are rethrown as they are; any other throwable goes through
      // ExceptionUtil.throwUnchecked.
      if (exception instanceof Error)
      {
        throw (Error) exception;
      }
      else
      {
        ExceptionUtil.throwUnchecked(exception);
      }
    }
  }
}
