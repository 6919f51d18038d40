// Stand-in for the platform's log record.
package gw.logging;

public class LogRecord {
  private final String _loggerName;
  private final LogLevel _level;
  private final String _message;
  private final Throwable _thrown;
  private final org.slf4j.Marker _marker;
  private final Object[] _arguments;
  private final java.util.Map<String, Object> _mdc;

  public LogRecord(String loggerName, LogLevel level, String message, Throwable thrown, org.slf4j.Marker marker,
          Object[] arguments, java.util.Map<String, Object> mdc) {
    _loggerName = loggerName;
    _level = level;
    _message = message;
    _thrown = thrown;
    _marker = marker;
    _arguments = arguments;
    _mdc = mdc;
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

  /** The logging event, with the marker and arguments of its log call. */
  public Event getEvent() {
    return new Event();
  }

  /** The diagnostic context of the log call. */
  public java.util.Map<String, Object> getMDCContextMap() {
    return _mdc;
  }

  /** A record's logging event, with the marker and arguments of its log call. */
  public class Event {
    public org.slf4j.Marker getMarker() {
      return _marker;
    }

    public Object[] getArgumentArray() {
      return _arguments;
    }
  }

  @Override
  public String toString() {
    return _level + " " + _loggerName + " - " + _message;
  }
}
