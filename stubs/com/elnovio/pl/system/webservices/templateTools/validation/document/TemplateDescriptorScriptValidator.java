// Stand-in for the platform's check of a document template's scripts: its context objects, then its form fields.
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;

import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

public class TemplateDescriptorScriptValidator {
  ContextObjectValidator contextObjectValidator = new ContextObjectValidator();
  FormFieldsValidator formFieldsValidator = new FormFieldsValidator();

  public ResultsBuffer validateTemplateDescriptorScript(IDocumentTemplateDescriptor descriptor, ISymbolSet symbols) {
    ContextObjectValidator.ContextObjectValidationResult objects = contextObjectValidator.validateContextObject(descriptor, symbols);
    ResultsBuffer results = new ResultsBuffer();
    results.append(objects, "");
    results.append(formFieldsValidator.validateFormFields(descriptor, objects.getUnusedContextObjects(), objects.getSymbolSet()), "");
    return results;
  }
}
