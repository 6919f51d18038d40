// Stand-in for the platform's IGosuProgramParser: parses an expression or program over a table of symbols.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;

public interface IGosuProgramParser {
  IParseResult parseExpressionOrProgram(String source, ISymbolTable symbolTable, ParserOptions options) throws ParseResultsException;
}
