// Stand-in for the platform's field validator definition: the pattern a value must match, its description and the
// input mask shown for it.
package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.xml.parser.ParentNode;

public class ValidatorDef {
  private ParentNode _parent;
  private String _value;
  private String _description;
  private String _inputmask;

  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    _value = value;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public String getInputmask() {
    return _inputmask;
  }

  public void setInputmask(String inputmask) {
    _inputmask = inputmask;
  }

  public void setParent(ParentNode parent) {
    _parent = parent;
  }

  public ParentNode getParent() {
    return _parent;
  }
}
