// Stand-in for the platform's plugin configuration: the plugin definitions it holds by name, their interfaces by
// name (the stand-in server configures none; tests add them).
package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.JavaTypes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginConfigImpl implements PluginConfig {
  protected final Map<String, PluginDef> _pluginDefsByName = new LinkedHashMap<String, PluginDef>();
  private final Map<String, IJavaClassInfo> _pluginInterfacesByName = new HashMap<String, IJavaClassInfo>();
  private Map<String, PluginTemplate> _templates = ImmutableMap.of();
  private boolean _verifyPlugins = true;

  public <T> T getPlugin(Class<T> pluginInterface) {
    IJavaClassInfo wanted = JavaTypes.getSystemType(pluginInterface).getBackingClassInfo();
    for (PluginDef def : _pluginDefsByName.values()) {
      if (def.isEnabled() && wanted.equals(def.getInternalInterface())) {
        return pluginInterface.cast(def.getInternalPlugin());
      }
    }
    return null;
  }

  public Object getPlugin(String pluginName) {
    PluginDef def = _pluginDefsByName.get(pluginName);
    return def == null || !def.isEnabled() ? null : def.getInternalPlugin();
  }

  public PluginDef getPluginDef(String pluginName) {
    return _pluginDefsByName.get(pluginName);
  }

  public synchronized void addPluginDef(PluginDef pluginDef) {
    _pluginDefsByName.put(pluginDef.getName(), pluginDef);
  }

  public synchronized void removePluginDef(String pluginName) {
    _pluginDefsByName.remove(pluginName);
  }

  public <T> void registerPluginInterface(Class<T> pluginInterface) {
    IJavaClassInfo info = JavaTypes.getSystemType(pluginInterface).getBackingClassInfo();
    registerPluginInterface(info.getRelativeName(), info);
  }

  public void registerPluginInterface(String name, IJavaClassInfo pluginInterface) {
    _pluginInterfacesByName.put(name, pluginInterface);
  }

  public IJavaClassInfo getPluginInterface(String name) {
    return _pluginInterfacesByName.get(name);
  }

  public void setVerifyPlugins(boolean verifyPlugins) {
    _verifyPlugins = verifyPlugins;
  }

  public boolean isVerifyPlugins() {
    return _verifyPlugins;
  }

  /** The plugin templates of the configuration, by name (the stand-in server's configuration has none). */
  protected ImmutableMap<String, PluginTemplate> populatePluginMap() {
    return ImmutableMap.of();
  }

  public Map<String, PluginTemplate> getTemplates() {
    return _templates;
  }

  public void start() {
    _templates = populatePluginMap();
  }

  public void stop() {
  }

  public java.util.Set<String> getAllRegisteredPluginNames() {
    return new java.util.LinkedHashSet<String>(_pluginDefsByName.keySet());
  }
}
