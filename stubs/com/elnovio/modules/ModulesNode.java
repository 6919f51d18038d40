// Stand-in for the platform's modules node of a build's module configuration: its modules and its target list.
package com.elnovio.modules;

import java.util.List;

public class ModulesNode {
  private final List<ModuleNode> _modules;
  private String _target;

  public ModulesNode(String target, List<ModuleNode> modules) {
    _target = target;
    _modules = modules;
  }

  /** The names of the modules to build, separated by commas. */
  public String getTarget() {
    return _target;
  }

  public void setTarget(String target) {
    _target = target;
  }

  public List<ModuleNode> getModules() {
    return _modules;
  }
}
