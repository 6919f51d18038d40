// Stand-in for the platform's check that a context object's possible values expression gives a collection, map or
// array.
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;

import gw.lang.reflect.IHasJavaClass;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Collection;
import java.util.Map;

public class PossibleValuesExpressionValidator {
  ITypes types = new ITypes() {
    public boolean isCollection(IType type) {
      return type instanceof IHasJavaClass && Collection.class.isAssignableFrom(((IHasJavaClass) type).getBackingClass());
    }

    public boolean isMap(IType type) {
      return type instanceof IHasJavaClass && Map.class.isAssignableFrom(((IHasJavaClass) type).getBackingClass());
    }

    public boolean isArray(IType type) {
      return type instanceof IHasJavaClass && ((IHasJavaClass) type).getBackingClass().isArray();
    }
  };
  GosuExpressionFactory gosuExpressionFactory = new GosuExpressionFactory();

  public ResultsBuffer validatePossibleValuesExpression(IDocumentTemplateDescriptor descriptor, ISymbolSet symbols, String objectName) {
    ResultsBuffer results = new ResultsBuffer();
    String expression = descriptor.getContextObjectPossibleValuesExpression(objectName);
    if (expression == null || expression.trim().isEmpty()) {
      return results;
    }
    try {
      IType type = gosuExpressionFactory.createGosuExpression(expression).getType(symbols.getSymbolTable());
      if (!types.isCollection(type) && !types.isMap(type) && !types.isArray(type)) {
        results.appendError("Validation failed for a context object: " + objectName + ", possible values expression ("
            + expression + ") must be a collection, map, or array, but was: " + type.getName());
      }
    } catch (RuntimeException e) {
      results.appendError("Validation failed for a context object: " + objectName + ", value: " + expression
          + "; Error details: " + e.getMessage());
    }
    return results;
  }
}
