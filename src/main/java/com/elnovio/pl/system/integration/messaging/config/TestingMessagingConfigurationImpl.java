/*
 * Supplies messaging configuration parsed from a string given at construction instead of from the
 * usual source, and reports that same string in quotes as the config source.
 */
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.ByteArrayInputStream;

public class TestingMessagingConfigurationImpl extends MessagingConfigurationImpl {

  private final String _messagingConfigString;

  public TestingMessagingConfigurationImpl(String messagingConfigString) {
    _messagingConfigString = messagingConfigString;
  }

  @Override
  protected MessagingConfigNode parseMessagingConfig() {
    PLLoggerCategory.CONFIG.info("Testing Parsing " + _messagingConfigString);
    // getBytes uses the platform default charset, so non-ASCII text in the string is encoded
    // according to the JVM's default encoding before parsing.
    return MessagingConfigParser.parseMessagingConfig(new ByteArrayInputStream(_messagingConfigString.getBytes()));
  }

  @Override
  protected String getConfigSource() {
    return "'" + _messagingConfigString + "'";
  }
}
