// Stand-in for the platform's script parser factory: expressions run on Apache Commons JEXL (property access,
// comparisons, and/or/not), with the table's symbols as the only variables.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;

import java.util.List;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public final class GosuParserFactory {
  private static final JexlEngine ENGINE = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED).strict(true).create();

  private GosuParserFactory() {
  }

  /** A parser of the source over the symbols of the table (their values when it is parsed). */
  public static IGosuParser createParser(final String source, final ISymbolTable symbolTable, ScriptabilityModifiers modifiers) {
    return new IGosuParser() {
      private String _source = source;

      public IExpression parseExp(Object typeUsesMap) throws ParseResultsException {
        if (_source.contains(";")) {
          throw new ParseResultsException("Not an expression: \"" + _source + "\"", null);
        }
        return parseProgram(typeUsesMap);
      }

      public gw.lang.parser.expressions.IProgram parseProgram(Object typeUsesMap) throws ParseResultsException {
        IParseResult result = createProgramParser().parseExpressionOrProgram(_source, symbolTable, null);
        return () -> result.getProgram().evaluate(name -> symbolTable.getSymbol(name).getValue());
      }

      public ISymbolTable getSymbolTable() {
        return symbolTable;
      }

      public void setScript(String script) {
        _source = script;
      }
    };
  }

  /** A parser over the symbols of the table, for a program parser to parse sources with. */
  public static IGosuParser createParser(ISymbolTable symbolTable, ScriptabilityModifiers modifiers) {
    return createParser("", symbolTable, modifiers);
  }

  public static IGosuProgramParser createProgramParser() {
    return (source, symbolTable, options) -> {
      String[] names = symbolTable.getSymbols().keySet().toArray(new String[0]);
      JexlScript script;
      try {
        script = ENGINE.createScript(source, names);
      } catch (JexlException e) {
        throw new ParseResultsException("Cannot parse \"" + source + "\": " + e.getMessage(), e);
      }
      Set<String> known = Set.of(names);
      for (List<String> variable : script.getVariables()) {
        if (!known.contains(variable.get(0))) {
          throw new ParseResultsException("Unknown symbol " + variable.get(0) + " in \"" + source + "\"", null);
        }
      }
      return () -> symbols -> {
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
          values[i] = symbols.getValue(names[i]);
        }
        return script.execute(null, values);
      };
    };
  }
}
