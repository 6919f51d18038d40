// Stand-in for the platform's configuration of messaging destinations: parsed when started (the stand-in metadata
// configures none).
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;

public class MessagingConfigurationImpl implements MessagingConfiguration {
  private MessagingConfigNode _config;

  public static void init() {
    PLDependencies.setMessagingConfiguration(new MessagingConfigurationImpl());
  }

  public void start() {
    _config = parseMessagingConfig();
  }

  public void stop() {
    _config = null;
  }

  public MessagingConfigNode getConfig() {
    return _config;
  }

  /** The stand-in metadata has no messaging configuration file. */
  protected MessagingConfigNode parseMessagingConfig() {
    return null;
  }

  protected String getConfigSource() {
    return "messaging-config.xml";
  }
}
