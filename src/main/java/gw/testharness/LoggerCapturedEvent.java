/*
 * A read-only view of one captured log event, with level, message and throwable as strings.
 */
package gw.testharness;

public interface LoggerCapturedEvent {
  public String getLevel();
  public String getMessage();
  public String getThrowable();
}
