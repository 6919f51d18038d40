// Stand-in for the platform's extractor of the form field groups of a parsed template.
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.FormFieldGroup;

import java.util.List;

public class UsedFieldGroupListExtractor {
  public List<FormFieldGroup> extractGroupList(TemplateObjectParseResult<FormFieldGroup> groups) {
    return groups.getList();
  }
}
