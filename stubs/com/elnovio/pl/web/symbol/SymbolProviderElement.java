// Stand-in for the platform's page element that provides symbols to its expressions.
package com.elnovio.pl.web.symbol;

public interface SymbolProviderElement {
  String getId();
}
