// Stand-in for the platform's set of named, typed values an expression is evaluated with.
package com.elnovio.pl.system.expression;

import gw.lang.GosuShop;
import gw.lang.reflect.IType;

import java.util.LinkedHashMap;
import java.util.Map;

public class SymbolSet {
  private final SymbolSetSymbolTable _symbols = new SymbolSetSymbolTable();

  public void add(String name, IType type, Object value) {
    _symbols.putSymbol(GosuShop.createSymbol(name, type, value));
  }

  public void add(gw.lang.parser.ISymbol symbol) {
    _symbols.putSymbol(symbol);
  }

  /** The symbols as a symbol table. */
  public static class SymbolSetSymbolTable implements gw.lang.parser.ISymbolTable {
    private final Map<String, gw.lang.parser.ISymbol> _table = new LinkedHashMap<String, gw.lang.parser.ISymbol>();

    public void putSymbol(gw.lang.parser.ISymbol symbol) {
      _table.put(symbol.getName(), symbol);
    }

    public gw.lang.parser.ISymbol getSymbol(CharSequence name) {
      return _table.get(name.toString());
    }

    public Map<String, gw.lang.parser.ISymbol> getSymbols() {
      return _table;
    }
  }

  /** The symbols as a symbol table. */
  public SymbolSetSymbolTable getSymbols() {
    return _symbols;
  }
}
