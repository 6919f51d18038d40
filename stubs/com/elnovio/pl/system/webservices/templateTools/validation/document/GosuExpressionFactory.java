// Stand-in for the platform's factory of script expressions.
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;

public class GosuExpressionFactory {
  public GosuExpression createGosuExpression(String expression) {
    return new GosuExpression(expression);
  }
}
