// Stand-in for the platform's property of a module node: a name and its text.
package com.elnovio.modules;

public class ModulePropertyNode {
  private final String _name;
  private final String _text;

  public ModulePropertyNode(String name, String text) {
    _name = name;
    _text = text;
  }

  public String getName() {
    return _name;
  }

  public String getText() {
    return _text;
  }
}
