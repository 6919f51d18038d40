// Stand-in for the platform's context object of a document template read by the template tools.
package com.elnovio.commons.docmgmt.template;

public class ContextObject {
  private String _name;
  private String _type;

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getType() {
    return _type;
  }

  public void setType(String type) {
    _type = type;
  }
}
