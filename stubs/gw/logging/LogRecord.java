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

  @Override
  public String toString() {
    return _level + " " + _loggerName + " - " + _message;
  }
}
