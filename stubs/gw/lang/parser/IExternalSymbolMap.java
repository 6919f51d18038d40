// Stand-in for the platform's IExternalSymbolMap: the values of a program's external symbols when it runs.
package gw.lang.parser;

public interface IExternalSymbolMap {
  Object getValue(String name);
}
