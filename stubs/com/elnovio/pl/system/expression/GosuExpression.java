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

  /** The type of the expression's value over the symbols' values (Object when it has none). */
  public gw.lang.reflect.IType getType(gw.lang.parser.ISymbolTable symbolTable) {
    Map<String, Object> values = new java.util.HashMap<String, Object>();
    for (Map.Entry<String, gw.lang.parser.ISymbol> entry : symbolTable.getSymbols().entrySet()) {
      values.put(entry.getKey(), entry.getValue().getValue());
    }
    Object value = getValue(values);
    return gw.lang.reflect.TypeSystem.get(value == null ? Object.class : value.getClass());
  }

  public Object getValue(Map<String, Object> symbols) {
    return new JexlBuilder().create().createExpression(_expression).evaluate(new MapContext(symbols));
  }

  /** The value of the expression over the values of the symbols. */
  public Object getValue(gw.lang.parser.ISymbolTable symbolTable) {
    Map<String, Object> values = new java.util.HashMap<String, Object>();
    for (Map.Entry<String, gw.lang.parser.ISymbol> entry : symbolTable.getSymbols().entrySet()) {
      values.put(entry.getKey(), entry.getValue().getValue());
    }
    return getValue(values);
  }

  public Object execute(gw.lang.parser.ISymbolTable symbolTable) {
    return getValue(symbolTable);
  }
}
