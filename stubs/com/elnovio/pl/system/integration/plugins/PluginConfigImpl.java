// Stand-in for the platform's plugin configuration: the plugins it holds by interface and by name (the stand-in server configures none).
package com.elnovio.pl.system.integration.plugins;

import java.util.HashMap;
import java.util.Map;

public class PluginConfigImpl implements PluginConfig {
  private final Map<Object, Object> _plugins = new HashMap<Object, Object>();

  public <T> T getPlugin(Class<T> pluginInterface) {
    return pluginInterface.cast(_plugins.get(pluginInterface));
  }

  public Object getPlugin(String pluginName) {
    return _plugins.get(pluginName);
  }

  public void start() {
  }

  public void stop() {
  }
}
