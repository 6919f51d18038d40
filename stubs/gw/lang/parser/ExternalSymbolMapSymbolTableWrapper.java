// Stand-in for the platform's ExternalSymbolMapSymbolTableWrapper: external symbol values read from a symbol table.
package gw.lang.parser;

public class ExternalSymbolMapSymbolTableWrapper implements IExternalSymbolMap {
  private final ISymbolTable _symbolTable;

  public ExternalSymbolMapSymbolTableWrapper(ISymbolTable symbolTable) {
    _symbolTable = symbolTable;
  }

  public Object getValue(String name) {
    ISymbol symbol = _symbolTable.getSymbol(name);
    if (symbol == null) {
      throw new IllegalArgumentException("No value for symbol " + name);
    }
    return symbol.getValue();
  }
}
