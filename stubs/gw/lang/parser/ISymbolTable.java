// Stand-in for the platform's ISymbolTable: the symbols that script code can refer to, by name.
package gw.lang.parser;

import java.util.Map;

public interface ISymbolTable {
  void putSymbol(ISymbol symbol);

  ISymbol getSymbol(CharSequence name);

  Map<String, ISymbol> getSymbols();
}
