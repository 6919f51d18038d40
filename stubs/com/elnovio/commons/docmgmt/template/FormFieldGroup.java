// Stand-in for the platform's group of form fields of a document template.
package com.elnovio.commons.docmgmt.template;

import java.util.ArrayList;
import java.util.List;

public class FormFieldGroup {
  private final List<FormField> _children = new ArrayList<FormField>();

  public void addChild(FormField field) {
    _children.add(field);
  }

  public List<FormField> getChildren() {
    return _children;
  }
}
