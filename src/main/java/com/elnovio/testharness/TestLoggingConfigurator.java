/*
 * Sets up logging for test runs. With no logging directory configured, defaults are used.
 * Otherwise the first name from the provider's list that exists in that directory is loaded, and
 * if none exists a notice is printed and defaults apply.
 */
package com.elnovio.testharness;

import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.logging.LoggingConfigurator;
import com.elnovio.util.BuildProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TestLoggingConfigurator {
  private TestLoggingConfigurator() { }

  public static void configureLogging() {
    LoggingConfigurator configurator = LoggingConfigurator.get();
    String testLoggingConfigDir = BuildProperties.getTestRunnerLoggingConfigDir();
    if (testLoggingConfigDir == null) {
      configurator.configureNoEnv();
      return;
    }

    Path configDirPath = Paths.get(testLoggingConfigDir);
    if (Files.exists(configDirPath)) {
      // The provider's name order decides which file wins when several exist.
      for (String configName : LoggingSystemProvider.get().getConfigurationFileNames()) {
        Path configPath = configDirPath.resolve(configName);
        if (Files.exists(configPath)) {
          configurator.configureFromFile(configPath);
          return;
        }
      }
    }

    // Also reached when the directory itself does not exist.
    System.out.println(testLoggingConfigDir + " does not contain " + LoggingSystemProvider.get().getConfigurationFileNames() + " . Default logging configuration will be used.");
    configurator.configureNoEnv();
  }
}
