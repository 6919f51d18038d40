package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Only works when the registered plugin config is a PluginConfigImpl; otherwise the cast throws.
 */
public final class ConfigToolPluginUtil {

  private ConfigToolPluginUtil() {
  }

  /**
   * Turns off plugin verification on the current plugin config.
   */
  public static void disablePluginVerification() {
    ((PluginConfigImpl) PLDependencies.getPluginConfig()).setVerifyPlugins(false);
  }
}
