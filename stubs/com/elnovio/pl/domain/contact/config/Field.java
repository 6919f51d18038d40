// Stand-in for the platform's field of an address definition: its name, value or zone code, the zones that fill it
// and its validators.
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;

import java.util.ArrayList;
import java.util.List;

public class Field implements ParentNode {
  private final List<Object> _children = new ArrayList<Object>();
  private ParentNode _parent;
  private String _name;
  private String _value;
  private String _zonecode;
  private int _autocompleteTriggerChars;

  /** An AutoFillFromFields or a ValidatorDef. */
  public void addChild(Object child) {
    _children.add(child);
  }

  public List<Object> getChildren() {
    return _children;
  }

  public void setParent(ParentNode parent) {
    _parent = parent;
  }

  public ParentNode getParent() {
    return _parent;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    _value = value;
  }

  public String getZonecode() {
    return _zonecode;
  }

  public void setZonecode(String zonecode) {
    _zonecode = zonecode;
  }

  public int getAutocompleteTriggerChars() {
    return _autocompleteTriggerChars;
  }

  public void setAutocompleteTriggerChars(int chars) {
    _autocompleteTriggerChars = chars;
  }
}
