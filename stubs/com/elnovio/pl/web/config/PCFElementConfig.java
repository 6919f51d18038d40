// Stand-in for the platform's compiled configuration of a page element (PCF element).
package com.elnovio.pl.web.config;

public class PCFElementConfig {
  private String _id;
  private Class _elementClass;

  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  public Class getElementClass() {
    return _elementClass;
  }

  public void setElementClass(Class elementClass) {
    _elementClass = elementClass;
  }
}
