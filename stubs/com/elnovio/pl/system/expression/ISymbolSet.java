// Stand-in for the platform's set of symbols a template's expressions are checked against.
package com.elnovio.pl.system.expression;

import gw.lang.parser.ISymbolTable;

public interface ISymbolSet {
  SymbolSet.SymbolSetSymbolTable getSymbols();

  ISymbolTable getSymbolTable();
}
