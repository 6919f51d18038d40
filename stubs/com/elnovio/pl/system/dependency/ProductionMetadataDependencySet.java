// Stand-in for the platform's set of production metadata services: here the default data files and the plugin
// configuration.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.server.DefaultDataFactoryImpl;

public class ProductionMetadataDependencySet {
  public static void setDependencies() {
    PLDependencies.setDefaultDataFactory(new DefaultDataFactoryImpl());
    PLDependencies.setPluginConfig(new com.elnovio.pl.system.integration.plugins.PluginConfigImpl());
  }
}
