/*
 * Plugin definition for tests that wraps an already created plugin instance. Defaults are enabled,
 * distributed, MAINTENANCE availability and no server; asDisabled and withServer change this
 * object in place and return it for chaining, and isInstantiated is true exactly when a plugin
 * instance was given.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.server.AvailabilityLevel;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.JavaTypes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public class PluginDefMock implements PluginDef {
  private InternalPlugin _plugin;
  private IJavaClassInfo _pluginInterface;
  private Map<String, String> _params;
  private String _name;
  private boolean _enabled = true;
  private String _server;
  private boolean _distributed = true;
  private AvailabilityLevel _availabilityLevel = AvailabilityLevel.MAINTENANCE;

  public PluginDefMock(Class<? extends InternalPlugin> pluginInterface, InternalPlugin plugin) {
    // The name is the interface's short class name, e.g. a.b.FooPlugin becomes FooPlugin.
    this(ClassUtils.getShortClassName(pluginInterface), pluginInterface, plugin);
  }

  public PluginDefMock(String name, Class<? extends InternalPlugin> pluginInterface, InternalPlugin plugin) {
    _name = name;
    _pluginInterface = JavaTypes.getSystemType(pluginInterface).getBackingClassInfo();
    _plugin = plugin;
    // Starts empty; getParams returns this map itself, so changes callers make show up in later
    // reads.
    _params = new HashMap<String, String>();
  }

  public PluginDef asDisabled() {
    _enabled = false;
    return this;
  }

  public PluginDef withServer(String server) {
    _server = server;
    return this;
  }

  public InternalPlugin getInternalPlugin() {
    return _plugin;
  }

  public String getName() {
    return _name;
  }

  public IJavaClassInfo getInternalInterface() {
    return _pluginInterface;
  }

  public Map<String, String> getParams() {
    return _params;
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public IType getType() {
    // No IType backs this definition, so it answers null.
    return null;
  }

  public boolean isDistributed() {
    return _distributed;
  }

  public AvailabilityLevel getAvailabilityLevel() {
    return _availabilityLevel;
  }

  public String getServer() {
    return _server;
  }

  public boolean isInstantiated() {
    return _plugin != null;
  }
}
