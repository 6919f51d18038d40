// Stand-in for the platform's address definition: its name and priority, the fields it matches on and its fields.
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;

public class AddressDef implements ParentNode {
  private AddressConfig _parent;
  private String _name;
  private int _priority;
  private Match _match;
  private Fields _fields;

  public void addChild(Object child) {
    if (child instanceof Match) {
      _match = (Match) child;
    } else {
      _fields = (Fields) child;
    }
  }

  public void setParent(AddressConfig parent) {
    _parent = parent;
  }

  public AddressConfig getParent() {
    return _parent;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public int getPriority() {
    return _priority;
  }

  public void setPriority(int priority) {
    _priority = priority;
  }

  public Match getMatch() {
    return _match;
  }

  public Fields getFields() {
    return _fields;
  }
}
