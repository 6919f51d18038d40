// Stand-in for the platform's logging configuration, over log4j 1.2.
package com.elnovio.pl.system.logging;

import com.elnovio.logging.LoggingSystemProvider;

import gw.logging.LogLevel;

import java.nio.file.Path;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class LoggingConfigurator {
  private static final LoggingConfigurator INSTANCE = new LoggingConfigurator();

  public static LoggingConfigurator get() {
    return INSTANCE;
  }

  /** Without an environment's configuration the log goes to the console from INFO up. */
  public void configureNoEnv() {
    LoggingSystemProvider.get().configureConsoleOnly(LogLevel.INFO);
  }

  public void configureFromFile(Path configFile) {
    LogManager.resetConfiguration();
    if (configFile.toString().endsWith(".xml")) {
      DOMConfigurator.configure(configFile.toString());
    } else {
      PropertyConfigurator.configure(configFile.toString());
    }
  }

  /** The default configuration: the console from INFO up. */
  public void configureDefault() {
    configureNoEnv();
  }

  /** The configuration of the server's environment; no environment has one of its own here, so the default. */
  public void configureWithEnv(com.elnovio.pl.system.service.GWEnvironment environment) {
    configureDefault();
  }
}
