// Stand-in for the platform's script expression: evaluated here with Apache Commons JEXL (see GosuParserFactory).
package com.elnovio.pl.system.expression;

import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.MapContext;

public class GosuExpression {
  private final String _expression;

  public GosuExpression(String expression) {
    _expression = expression;
  }

  public Object getValue(Map<String, Object> symbols) {
    return new JexlBuilder().create().createExpression(_expression).evaluate(new MapContext(symbols));
  }
}
