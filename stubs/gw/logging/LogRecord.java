// Stand-in for the platform's log record.
package gw.logging;

public class LogRecord {
  private final String _loggerName;
  private final LogLevel _level;
  private final String _message;
  private final Throwable _thrown;

  public LogRecord(String loggerName, LogLevel level, String message, Throwable thrown) {
    _loggerName = loggerName;
    _level = level;
    _message = message;
    _thrown = thrown;
  }

  public String getLoggerName() {
    return _loggerName;
  }

  public LogLevel getLevel() {
    return _level;
  }

  public String getMessage() {
    return _message;
  }

  public Throwable getThrown() {
    return _thrown;
  }

  /** The logging event: log4j 1.2 gets the formatted message only, so no marker and no arguments. */
  public Event getEvent() {
    return new Event();
  }

  /** The diagnostic context of the log call: the records made from log4j 1.2 events carry none. */
  public java.util.Map<String, Object> getMDCContextMap() {
    return java.util.Collections.emptyMap();
  }

  /** A record's logging event, with the marker and arguments of its log call. */
  public static class Event {
    public org.slf4j.Marker getMarker() {
      return null;
    }

    public Object[] getArgumentArray() {
      return new Object[0];
    }
  }

  @Override
  public String toString() {
    return _level + " " + _loggerName + " - " + _message;
  }
}
