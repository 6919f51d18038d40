// Stand-in for the platform's definition of a plugin in the plugin configuration: name, interface, parameters and
// the plugin instance.
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.java.IJavaClassInfo;

import java.util.Map;

public interface PluginDef {
  Map<String, String> getParams();

  String getName();

  IJavaClassInfo getInternalInterface();

  InternalPlugin getInternalPlugin();

  boolean isEnabled();
}
