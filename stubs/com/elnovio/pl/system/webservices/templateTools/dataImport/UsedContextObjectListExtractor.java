// Stand-in for the platform's extractor of the context objects that form fields use (the root of each field's
// script value), taken out of the parsed objects in the order of use.
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.ContextObject;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.commons.docmgmt.template.FormFieldGroup;

import java.util.ArrayList;
import java.util.List;

public class UsedContextObjectListExtractor {
  public List<ContextObject> extractUsedObjectList(TemplateObjectParseResult<ContextObject> contextObjects, List<FormFieldGroup> groups) {
    List<ContextObject> used = new ArrayList<ContextObject>();
    for (FormFieldGroup group : groups) {
      for (FormField field : group.getChildren()) {
        if (field.getGosu() != null) {
          String root = field.getGosu().split("\\.", 2)[0].trim();
          ContextObject object = contextObjects.remove(root);
          if (object != null) {
            used.add(object);
          }
        }
      }
    }
    return used;
  }
}
