// Stand-in for the platform's SLF4J binding over log4j 1.2: a log4j event made here keeps the marker and the arguments
// of its log call (slf4j-reload4j drops both), and the MDC is log4j's, so the platform's log records carry all three.
package com.elnovio.logging;

import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.Marker;
import org.slf4j.helpers.AbstractLogger;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.helpers.ThreadLocalMapOfStacks;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

public class Log4jServiceProvider implements SLF4JServiceProvider {
  private final Map<String, org.slf4j.Logger> _loggers = new ConcurrentHashMap<String, org.slf4j.Logger>();
  private final ILoggerFactory _loggerFactory = name -> _loggers.computeIfAbsent(name, n -> new Log4jLogger(
          n.equalsIgnoreCase(org.slf4j.Logger.ROOT_LOGGER_NAME) ? LogManager.getRootLogger() : LogManager.getLogger(n)));
  private final IMarkerFactory _markerFactory = new BasicMarkerFactory();
  private final MDCAdapter _mdcAdapter = new Log4jMDCAdapter();

  public ILoggerFactory getLoggerFactory() {
    return _loggerFactory;
  }

  public IMarkerFactory getMarkerFactory() {
    return _markerFactory;
  }

  public MDCAdapter getMDCAdapter() {
    return _mdcAdapter;
  }

  public String getRequestedApiVersion() {
    return "2.0.99";
  }

  public void initialize() {
  }

  /** A log4j event with the marker and the arguments of its log call. */
  public static class MarkedEvent extends LoggingEvent {
    private final transient Marker _marker;
    private final transient Object[] _arguments;

    MarkedEvent(org.apache.log4j.Logger logger, Level level, String message, Throwable thrown, Marker marker, Object[] arguments) {
      super(AbstractLogger.class.getName(), logger, level, message, thrown);
      _marker = marker;
      _arguments = arguments == null ? new Object[0] : arguments;
    }

    public Marker getMarker() {
      return _marker;
    }

    public Object[] getArguments() {
      return _arguments;
    }
  }

  private static class Log4jLogger extends LegacyAbstractLogger {
    private final transient org.apache.log4j.Logger _logger;

    Log4jLogger(org.apache.log4j.Logger logger) {
      _logger = logger;
      name = logger.getName();
    }

    public boolean isTraceEnabled() {
      return _logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
      return _logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
      return _logger.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
      return _logger.isEnabledFor(Level.WARN);
    }

    public boolean isErrorEnabled() {
      return _logger.isEnabledFor(Level.ERROR);
    }

    protected String getFullyQualifiedCallerName() {
      return AbstractLogger.class.getName();
    }

    protected void handleNormalizedLoggingCall(org.slf4j.event.Level level, Marker marker, String msg, Object[] arguments, Throwable thrown) {
      _logger.callAppenders(new MarkedEvent(_logger, Level.toLevel(level.name()), MessageFormatter.basicArrayFormat(msg, arguments),
              thrown, marker, arguments));
    }
  }

  private static class Log4jMDCAdapter implements MDCAdapter {
    private final ThreadLocalMapOfStacks _stacks = new ThreadLocalMapOfStacks();

    public void put(String key, String val) {
      MDC.put(key, val);
    }

    public String get(String key) {
      Object value = MDC.get(key);
      return value == null ? null : value.toString();
    }

    public void remove(String key) {
      MDC.remove(key);
    }

    public void clear() {
      MDC.clear();
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getCopyOfContextMap() {
      Hashtable<String, String> context = MDC.getContext();
      return context == null ? null : new HashMap<String, String>(context);
    }

    public void setContextMap(Map<String, String> contextMap) {
      MDC.clear();
      contextMap.forEach(MDC::put);
    }

    public void pushByKey(String key, String value) {
      _stacks.pushByKey(key, value);
    }

    public String popByKey(String key) {
      return _stacks.popByKey(key);
    }

    public Deque<String> getCopyOfDequeByKey(String key) {
      return _stacks.getCopyOfDequeByKey(key);
    }

    public void clearDequeByKey(String key) {
      _stacks.clearDequeByKey(key);
    }
  }
}
