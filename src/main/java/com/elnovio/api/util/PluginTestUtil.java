/*
 * Exposes the names of all plugins registered in the platform's plugin configuration.
 */
package com.elnovio.api.util;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Set;

public class PluginTestUtil {

    public static Set<String> getPluginNames() {
        return PLDependencies.getPluginConfig().getAllRegisteredPluginNames();
    }

}
