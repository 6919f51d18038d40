// Stand-in for the platform's configuration of messaging destinations: the stand-in metadata configures none.
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.dependency.PLDependencies;

public class MessagingConfigurationImpl implements MessagingConfiguration {
  public static void init() {
    PLDependencies.setMessagingConfiguration(new MessagingConfigurationImpl());
  }
}
