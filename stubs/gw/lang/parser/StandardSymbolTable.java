// Stand-in for the platform's StandardSymbolTable: a plain table of symbols; there are no common symbols to define.
package gw.lang.parser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandardSymbolTable implements ISymbolTable {
  private final Map<String, ISymbol> _symbols = new LinkedHashMap<>();

  public StandardSymbolTable() {
  }

  public StandardSymbolTable(boolean defineCommonSymbols) {
  }

  public void putSymbol(ISymbol symbol) {
    _symbols.put(symbol.getName(), symbol);
  }

  public ISymbol getSymbol(CharSequence name) {
    return _symbols.get(name.toString());
  }

  public Map<String, ISymbol> getSymbols() {
    return Collections.unmodifiableMap(_symbols);
  }
}
