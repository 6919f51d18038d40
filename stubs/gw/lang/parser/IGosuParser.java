// Stand-in for the platform's script parser over a source and a table of symbols.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;

public interface IGosuParser {
  /** The source parsed as an expression. */
  IExpression parseExp(Object typeUsesMap) throws ParseResultsException;

  /** The source parsed as a program (statements); its value is that of the last one. */
  gw.lang.parser.expressions.IProgram parseProgram(Object typeUsesMap) throws ParseResultsException;

  /** Sets the source to parse. */
  void setScript(String source);

  /** The symbols the source is parsed over. */
  ISymbolTable getSymbolTable();
}
