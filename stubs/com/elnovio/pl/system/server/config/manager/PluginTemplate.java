// Stand-in for the platform's template of a plugin in the configuration files.
package com.elnovio.pl.system.server.config.manager;

public class PluginTemplate {
  private final String _name;

  public PluginTemplate(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
