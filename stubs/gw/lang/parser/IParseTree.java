// Stand-in for the platform's parse tree node of a script element.
package gw.lang.parser;

public interface IParseTree {
  /** The first child element (depth first) of the given type, or null. */
  IParsedElement getFirstChildWithParsedElementType(Class<?> type);
}
