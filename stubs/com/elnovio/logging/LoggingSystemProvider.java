// Stand-in for the platform's logging system, over log4j 1.2 (the SLF4J loggers are bound to it).
package com.elnovio.logging;

import com.elnovio.logging.Log4jServiceProvider.MarkedEvent;
import gw.logging.LogAppender;
import gw.logging.LogLevel;
import gw.logging.LogRecord;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class LoggingSystemProvider {
  private static final LoggingSystemProvider INSTANCE = new LoggingSystemProvider();
  public static final String CONSOLE_PATTERN = "%d{HH:mm:ss,SSS} %-5p %c - %m%n";

  public static LoggingSystemProvider get() {
    return INSTANCE;
  }

  /** The names of the configuration files the logging system reads, in order of preference. */
  public List<String> getConfigurationFileNames() {
    return Arrays.asList("log4j.properties", "log4j.xml");
  }

  public LogLevel getLevel(org.slf4j.Logger logger) {
    Level level = log4j(logger).getLevel();
    return level == null ? null : LogLevel.valueOf(level.toString());
  }

  public void setLevel(org.slf4j.Logger logger, LogLevel level) {
    log4j(logger).setLevel(level == null ? null : Level.toLevel(level.name()));
  }

  public void addAppender(org.slf4j.Logger logger, LogAppender appender) {
    log4j(logger).addAppender(new AppenderAdapter(appender));
  }

  public void removeAppender(org.slf4j.Logger logger, LogAppender appender) {
    log4j(logger).removeAppender(AppenderAdapter.nameOf(appender));
  }

  /** Logs to the console only, from the given level up. */
  public void configureConsoleOnly(LogLevel level) {
    LogManager.resetConfiguration();
    Logger root = Logger.getRootLogger();
    root.addAppender(new ConsoleAppender(new PatternLayout(CONSOLE_PATTERN)));
    root.setLevel(Level.toLevel(level.name()));
  }

  /** Points the console appenders at the current System.out and System.err, after those were replaced. */
  public void reInitializeConsoleAppenders() {
    List<Logger> loggers = new java.util.ArrayList<Logger>(java.util.Collections.list(LogManager.getCurrentLoggers()));
    loggers.add(Logger.getRootLogger());
    for (Logger logger : loggers) {
      for (Object appender : java.util.Collections.list(logger.getAllAppenders())) {
        if (appender instanceof ConsoleAppender) {
          ((ConsoleAppender) appender).activateOptions();
        }
      }
    }
  }

  private static Logger log4j(org.slf4j.Logger logger) {
    return Logger.getLogger(logger.getName());
  }

  private static class AppenderAdapter extends AppenderSkeleton {
    private final LogAppender _appender;

    AppenderAdapter(LogAppender appender) {
      _appender = appender;
      setName(nameOf(appender));
    }

    static String nameOf(LogAppender appender) {
      return "LogAppender@" + System.identityHashCode(appender);
    }

    @Override
    protected void append(LoggingEvent event) {
      ThrowableInformation info = event.getThrowableInformation();
      MarkedEvent marked = event instanceof MarkedEvent ? (MarkedEvent) event : null;
      _appender.append(new LogRecord(event.getLoggerName(), LogLevel.valueOf(event.getLevel().toString()),
              event.getRenderedMessage(), info == null ? null : info.getThrowable(),
              marked == null ? null : marked.getMarker(), marked == null ? new Object[0] : marked.getArguments(), event.getProperties()));
    }

    public void close() {
    }

    public boolean requiresLayout() {
      return false;
    }
  }
}
