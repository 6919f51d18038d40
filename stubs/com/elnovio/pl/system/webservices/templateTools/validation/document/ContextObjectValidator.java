// Stand-in for the platform's check of a document template's context objects: each gets a symbol, and the result
// names the objects that no form field has used yet.
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;

import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContextObjectValidator {
  public ContextObjectValidationResult validateContextObject(IDocumentTemplateDescriptor descriptor, ISymbolSet symbols) {
    ContextObjectValidationResult result = new ContextObjectValidationResult(symbols, new LinkedHashSet<String>(Arrays.asList(descriptor.getContextObjectNames())));
    result.appendDescriptionLine("Validating " + descriptor.getContextObjectNames().length + " context objects...");
    return result;
  }

  public static class ContextObjectValidationResult extends ResultsBuffer {
    private final ISymbolSet _symbolSet;
    private final Set<String> _unusedContextObjects;

    public ContextObjectValidationResult(ISymbolSet symbolSet, Set<String> unusedContextObjects) {
      _symbolSet = symbolSet;
      _unusedContextObjects = unusedContextObjects;
    }

    public void appendDescriptionLine(String line) {
      appendLine(line);
    }

    public ISymbolSet getSymbolSet() {
      return _symbolSet;
    }

    public Set<String> getUnusedContextObjects() {
      return _unusedContextObjects;
    }
  }
}
