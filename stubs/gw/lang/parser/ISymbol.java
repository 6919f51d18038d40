// Stand-in for the platform's ISymbol: a named, typed value that script code can refer to.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface ISymbol {
  String getName();

  IType getType();

  Object getValue();

  /** The name shown to a reader; the name itself unless a symbol says otherwise. */
  default String getDisplayName() {
    return getName();
  }
}
