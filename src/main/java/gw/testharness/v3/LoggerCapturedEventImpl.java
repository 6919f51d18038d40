/*
 * Holds one captured log event as three strings fixed by the constructor. PLTestClass builds these
 * on demand from log records and passes a null throwable string when the record has no thrown
 * value.
 */
package gw.testharness.v3;

import gw.testharness.LoggerCapturedEvent;

public class LoggerCapturedEventImpl implements LoggerCapturedEvent {

  private String _level;
  private String _message;
  private String _throwable;
  
  public LoggerCapturedEventImpl(String level, String message, String throwable) {
    _level = level;
    _message = message;
    _throwable = throwable;
  }
 
  @Override
  public String getLevel() {
    return _level;
  }
  
  @Override
  public String getMessage() {
    return _message;
  }
  
  public String getThrowable() {
    return _throwable;
  }
  
}
