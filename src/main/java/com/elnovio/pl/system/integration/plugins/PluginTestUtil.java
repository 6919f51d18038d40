package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

/**
 * Reads plugins from the config that is registered right now, so call after any mock config has
 * been installed.
 */
public class PluginTestUtil {

  private PluginTestUtil() {
  }

  /**
   * Get the underlying plugin instance that a dynamic proxy is wrapping
   *
   * @param pluginInterface The interface class
   * @return The underlying instance
   */
  public static Object getUnderlyingInstance(final Class<? extends InternalPlugin> pluginInterface) {
    // The config hands back a proxy; the handler unwraps it to the object the test supplied.
    Object plugin = PLDependencies.getPluginConfig().getPlugin(pluginInterface);
    return GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(plugin);
  }

 /**
   * Get the underlying plugin instance that a dynamic proxy is wrapping
   *
   * @param pluginName The name of the interface class
   * @return The underlying instance
   */
  public static Object getUnderlyingInstance(final String pluginName) {
    Object plugin =  PLDependencies.getPluginConfig().getPlugin(pluginName);
    return GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(plugin);
  }

}
