// Stand-in for the platform's access to the configured plugins.
package gw.plugin;

import com.elnovio.pl.system.dependency.PLDependencies;

public final class Plugins {
  private Plugins() {
  }

  public static <T> T get(Class<T> pluginInterface) {
    return PLDependencies.getPluginConfig().getPlugin(pluginInterface);
  }
}
