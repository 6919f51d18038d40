// Stand-in for the platform's autofill element of an address field: the zone code whose value fills the field.
package com.elnovio.pl.domain.contact.config;

public class AutoFillFromFields {
  private Field _parent;
  private String _code;

  public String getCode() {
    return _code;
  }

  public void setCode(String code) {
    _code = code;
  }

  public void setParent(Field parent) {
    _parent = parent;
  }

  public Field getParent() {
    return _parent;
  }
}
