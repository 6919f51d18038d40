// Stand-in for the platform's check of a document template's form fields: duplicates, empty values, values whose
// type cannot be found, and context objects that no field uses.
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;

import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

public class FormFieldsValidator {
  public static final Supplier<String> VALIDATING_EXPRESSIONS_STRING = () -> "Validating form field expressions...";
  public static final Supplier<String> FORM_FIELD_DUPLICATE_STRING = () -> "Duplicate form field: ";
  public static final Supplier<String> FIELD_HAS_NO_VALUE_STRING = () -> "Form field has no value: ";
  public static final Supplier<String> FOUND_UNUSED_CTX_OBJ_STRING = () -> "Found unused context object: ";

  GosuExpressionFactory gosuExpressionFactory = new GosuExpressionFactory();

  public ResultsBuffer validateFormFields(IDocumentTemplateDescriptor descriptor, Set<String> unusedContextObjects, ISymbolSet symbols) {
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(VALIDATING_EXPRESSIONS_STRING.get());
    results.setErrorContext(ResultsBuffer.EXPRESSION_TYPE_VALIDATION_CONTEXT_STRING.get());
    Set<String> unused = new LinkedHashSet<String>(unusedContextObjects);
    Set<String> seen = new HashSet<String>();
    for (String fieldName : descriptor.getFormFieldNames()) {
      if (!seen.add(fieldName)) {
        results.appendError("  " + FORM_FIELD_DUPLICATE_STRING.get() + fieldName);
        continue;
      }
      String value = descriptor.getFormFieldValueExpression(fieldName);
      if (value == null || value.trim().isEmpty()) {
        results.appendWarning("  " + FIELD_HAS_NO_VALUE_STRING.get() + fieldName);
        continue;
      }
      unused.remove(value.split("\\.", 2)[0].trim());
      try {
        gosuExpressionFactory.createGosuExpression(value).getType(symbols.getSymbols());
      } catch (RuntimeException e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        results.appendError("  Validation failed for a form field: " + fieldName + ", value: " + value + "; Error details: " + cause.getMessage());
      }
    }
    for (String name : unused) {
      results.appendWarning("  " + FOUND_UNUSED_CTX_OBJ_STRING.get() + name);
    }
    return results;
  }
}
