// Stand-in for the platform's set of named, typed values an expression is evaluated with.
package com.elnovio.pl.system.expression;

import gw.lang.reflect.IType;

import java.util.LinkedHashMap;
import java.util.Map;

public class SymbolSet {
  private final Map<String, Object> _symbols = new LinkedHashMap<String, Object>();

  public void add(String name, IType type, Object value) {
    _symbols.put(name, value);
  }

  public void add(gw.lang.parser.ISymbol symbol) {
    _symbols.put(symbol.getName(), symbol.getValue());
  }

  public Map<String, Object> getSymbols() {
    return _symbols;
  }
}
