/*
 * Copies a throwable's message, localized message, string form, stack frames and printed stack
 * trace when it is built, then answers every query from those copies without keeping the original.
 * The cause chain is wrapped the same way, link by link.
 */
package com.elnovio.testharness;

import com.google.common.base.Throwables;

import java.io.PrintStream;
import java.io.PrintWriter;

public class GWThrowableWrapper extends Throwable {

  private final String _message;
  private final String _localizedMessage;
  private final GWThrowableWrapper _cause;
  private final String _toString;
  private final String _stackTrace;

  public GWThrowableWrapper(Throwable cause) {
    _message = cause.getMessage();
    _localizedMessage = cause.getLocalizedMessage();
    _cause = cause.getCause() == null ? null : new GWThrowableWrapper(cause.getCause());
    _toString = cause.toString();
    setStackTrace(cause.getStackTrace());
    // The printed trace is captured once, so it also includes the source's cause sections and
    // later changes to the source are not seen.
    _stackTrace = Throwables.getStackTraceAsString(cause);
  }

  @Override
  public String getMessage() {
    return _message;
  }

  @Override
  public String getLocalizedMessage() {
    return _localizedMessage;
  }

  @Override
  public Throwable getCause() {
    return _cause;
  }

  @Override
  public String toString() {
    return _toString;
  }

  @Override
  public synchronized Throwable fillInStackTrace() {
    return this;
  }

  @Override
  public void printStackTrace(PrintStream s) {
    s.print(_stackTrace);
  }

  @Override
  public void printStackTrace(PrintWriter s) {
    s.print(_stackTrace);
  }

}
