// Stand-in for the platform's definition of a plugin implemented by a script class: the stand-in's script classes are
// classes of the class path, so it is the definition of a Java plugin named after its interface.
package com.elnovio.pl.system.integration.plugins;

import gw.lang.reflect.java.IJavaClassInfo;

import java.util.HashMap;

public class PluginDefGosu {
  public static PluginDef newGosuPluginDef(IJavaClassInfo pluginInterface, String scriptClass, HashMap<String, String> params, String[] environments) {
    return PluginDefJava.newJavaPluginDef(pluginInterface.getRelativeName(), pluginInterface, scriptClass, params, "shared", environments);
  }
}
