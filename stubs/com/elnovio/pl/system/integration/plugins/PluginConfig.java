// Stand-in for the platform's configuration of plugins, a dependency started and stopped with the server.
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.Startable;

public interface PluginConfig extends Startable {
  <T> T getPlugin(Class<T> pluginInterface);

  Object getPlugin(String pluginName);

  /** The definition of the plugin of that name, or null. */
  PluginDef getPluginDef(String pluginName);

  /** Adds the definition, in place of one of the same name. */
  void addPluginDef(PluginDef pluginDef);

  void removePluginDef(String pluginName);

  /** Whether a plugin of the interface is configured. */
  default boolean isPluginEnabled(Class<?> pluginInterface) {
    return getPlugin(pluginInterface) != null;
  }

  /** Whether a plugin of the name is configured. */
  default boolean isPluginEnabled(String pluginName) {
    return getPlugin(pluginName) != null;
  }

  /** The names of the plugins the configuration holds. */
  java.util.Set<String> getAllRegisteredPluginNames();
}
