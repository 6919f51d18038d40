// Stand-in for the platform's log levels.
package gw.logging;

public enum LogLevel {
  OFF, ERROR, WARN, INFO, DEBUG, TRACE, ALL
}
