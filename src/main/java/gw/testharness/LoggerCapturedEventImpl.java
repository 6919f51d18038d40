/*
 * Holds one captured log event as three strings that are set in the constructor and returned
 * unchanged by the getters, since the class has no setters.
 */
package gw.testharness;

public class LoggerCapturedEventImpl implements LoggerCapturedEvent {
  
  private String _level;
  private String _message;
  private String _throwable;
  
  public LoggerCapturedEventImpl(String level, String message, String throwable) {
    _level = level;
    _message = message;
    _throwable = throwable;
  }
 
  public String getLevel() {
    return _level;
  }

  public String getMessage() {
    return _message;
  }

  public String getThrowable() {
    return _throwable;
  }
  
}
