/*
 * Plugin configuration for tests that starts with no plugin templates and lets tests add plugin
 * definitions directly. The static factories build a mock, add any given plugin, then install it
 * as the global plugin config; revertToOldPluginConfig puts back the config that was current when
 * the mock was constructed. The newJavaPluginDef overloads all end in
 * PluginDefJava.newJavaPluginDef with an empty parameter map and an empty String array, defaulting
 * the name to the interface's relative name and the directory to "shared".
 */
package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.JavaTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PluginConfigMock extends PluginConfigImpl {

  /**
   * Static, so shared by every instance: each construction overwrites it with whatever config is
   * current, and a mock built while another mock is installed records that mock.
   */
  private static PluginConfig oldPluginConfig;

  public PluginConfigMock() {
    oldPluginConfig = PLDependencies.getPluginConfig();
  }

  public void revertToOldPluginConfig() {
    PLDependencies.setPluginConfig(oldPluginConfig);
  }

  public static PluginConfigMock initWithNoPlugins() {
    final PluginConfigMock mock = new PluginConfigMock();
    PLDependencies.setPluginConfig(mock);
    return mock;
  }

  public static <T extends InternalPlugin> PluginConfigMock initAndAddSinglePlugin(Class<T> pluginInterface, T plugin) {
    // The plugin is added before installing, so the installed config already holds it.
    final PluginConfigMock mock = new PluginConfigMock();
    mock.addPlugin(pluginInterface, plugin);
    PLDependencies.setPluginConfig(mock);
    return mock;
  }

  public static PluginConfigMock initAndAddSinglePluginDef(PluginDef pluginDef) {
    final PluginConfigMock mock = new PluginConfigMock();
    mock.addPluginDef(pluginDef);
    PLDependencies.setPluginConfig(mock);
    return mock;
  }

  public synchronized <T extends InternalPlugin> void addPlugin(Class<T> pluginInterface, T plugin) {
    // Registers the interface from its Class, then addPluginDef registers it again under the
    // definition's name, which comes from the interface's short class name.
    registerPluginInterface(pluginInterface);
    PluginDef pluginDef = new PluginDefMock(pluginInterface, plugin);
    addPluginDef(pluginDef);
  }

  @Override
  public synchronized void addPluginDef(PluginDef pluginDef) {
    registerPluginInterface(pluginDef.getName(), pluginDef.getInternalInterface());
    super.addPluginDef(pluginDef);
  }

  public List<PluginDef> getPlugins(Class<? extends InternalPlugin> pluginInterface) {
    List<PluginDef> plugins = new ArrayList<PluginDef>();
    // Linear scan of all definitions; each definition's interface is compared with the class info
    // for the given Class, and the result is a new list, empty when none match.
    Collection<PluginDef> pluginDefs = _pluginDefsByName.values();
    for (PluginDef pluginDef : pluginDefs) {
      if (pluginDef.getInternalInterface().equals(JavaTypes.getSystemType(pluginInterface).getBackingClassInfo())) {
        plugins.add(pluginDef);
      }
    }
    return plugins;
  }

  @Override
  protected ImmutableMap<String, PluginTemplate> populatePluginMap() {
    // Overrides template loading with an empty immutable map.
    return ImmutableMap.of();
  }

  public static PluginDefJava newJavaPluginDef(Class<? extends InternalPlugin> pluginInterface, Class implClass) {
    return newJavaPluginDef(JavaTypes.getSystemType(pluginInterface).getBackingClassInfo(), implClass);
  }

  public static PluginDefJava newJavaPluginDef(IJavaClassInfo pluginInterface, Class implClass) {
    return newJavaPluginDef(getName(pluginInterface), pluginInterface, implClass);
  }

  public PluginDefJava newJavaPluginDef(String name, Class implClass) {
    // Unlike the static overloads this one needs an instance, since it looks up the interface for
    // the name through this config's getPluginInterface.
    final IJavaClassInfo pluginInterface = getPluginInterface(name);
    return newJavaPluginDef(name, pluginInterface, implClass);
  }

  public static PluginDefJava newJavaPluginDef(String name, Class<? extends InternalPlugin> pluginInterface, Class implClass) {
    return newJavaPluginDef(name, JavaTypes.getSystemType(pluginInterface).getBackingClassInfo(), implClass);
  }

  public static PluginDefJava newJavaPluginDef(String name, IJavaClassInfo pluginInterface, Class implClass) {
    return PluginDefJava.newJavaPluginDef(name, pluginInterface, implClass.getName(), new HashMap<String, String>(), "shared", new String[0]);
  }

  public static PluginDefJava newJavaPluginDef(IJavaClassInfo pluginInterface, String implClass) {
    return PluginDefJava.newJavaPluginDef(getName(pluginInterface), pluginInterface, implClass, new HashMap<String, String>(), "shared", new String[0]);
  }

  public static PluginDefJava newJavaPluginDef(IJavaClassInfo pluginInterface, String implClass, String pluginDir) {
    return PluginDefJava.newJavaPluginDef(getName(pluginInterface), pluginInterface, implClass, new HashMap<String, String>(), pluginDir, new String[0]);
  }

  private static String getName(IJavaClassInfo pluginInterface) {
    return pluginInterface.getRelativeName();
  }
}
