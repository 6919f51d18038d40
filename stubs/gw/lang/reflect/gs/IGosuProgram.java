// Stand-in for the platform's IGosuProgram: a parsed script program that runs with the values of its symbols.
package gw.lang.reflect.gs;

import gw.lang.parser.IExternalSymbolMap;

public interface IGosuProgram {
  Object evaluate(IExternalSymbolMap symbols);
}
