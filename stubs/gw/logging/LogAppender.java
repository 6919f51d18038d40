// Stand-in for the platform's log appender, which receives the records logged to a logger.
package gw.logging;

public interface LogAppender {
  void append(LogRecord record);
}
