// Stand-in for the platform's fields element of an address definition: the fields its addresses show.
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;

import java.util.ArrayList;
import java.util.List;

public class Fields implements ParentNode {
  private final List<Field> _fields = new ArrayList<Field>();
  private AddressDef _parent;

  public void addChild(Object child) {
    _fields.add((Field) child);
  }

  public List<Field> getFields() {
    return _fields;
  }

  public void setParent(AddressDef parent) {
    _parent = parent;
  }

  public AddressDef getParent() {
    return _parent;
  }
}
