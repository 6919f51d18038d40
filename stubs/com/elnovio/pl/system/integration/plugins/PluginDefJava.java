// Stand-in for the platform's definition of a plugin implemented by a Java class, made on first use.
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.java.IJavaClassInfo;

import java.util.Map;

public class PluginDefJava implements PluginDef {
  private final String _name;
  private final IJavaClassInfo _pluginInterface;
  private final String _implClass;
  private final Map<String, String> _params;
  private final String _pluginDir;
  private InternalPlugin _plugin;

  private PluginDefJava(String name, IJavaClassInfo pluginInterface, String implClass, Map<String, String> params, String pluginDir) {
    _name = name;
    _pluginInterface = pluginInterface;
    _implClass = implClass;
    _params = params;
    _pluginDir = pluginDir;
  }

  public static PluginDefJava newJavaPluginDef(String name, IJavaClassInfo pluginInterface, String implClass,
                                               Map<String, String> params, String pluginDir, String[] environments) {
    return new PluginDefJava(name, pluginInterface, implClass, params, pluginDir);
  }

  public String getName() {
    return _name;
  }

  public IJavaClassInfo getInternalInterface() {
    return _pluginInterface;
  }

  public String getImplClass() {
    return _implClass;
  }

  public String getPluginDir() {
    return _pluginDir;
  }

  public Map<String, String> getParams() {
    return _params;
  }

  public boolean isEnabled() {
    return true;
  }

  public synchronized InternalPlugin getInternalPlugin() {
    if (_plugin == null) {
      try {
        _plugin = (InternalPlugin) Class.forName(_implClass, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create plugin " + _name + " of class " + _implClass, e);
      }
    }
    return _plugin;
  }
}
