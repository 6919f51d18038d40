// Stand-in for the platform's module node of a build's module configuration: a name and its properties.
package com.elnovio.modules;

import java.util.List;

public class ModuleNode {
  private final String _name;
  private final List<ModulePropertyNode> _properties;

  public ModuleNode(String name, List<ModulePropertyNode> properties) {
    _name = name;
    _properties = properties;
  }

  public String getName() {
    return _name;
  }

  public List<ModulePropertyNode> getProperties() {
    return _properties;
  }
}
