/*
 * Compiles a Gosu expression once, in the constructor, against a symbol table that declares
 * "frame" with the type ProfilerFrame. evaluate then runs the compiled program once per frame,
 * with a fresh symbol table binding that symbol to the given frame, and requires a Boolean result.
 * CANNED_PREDICATES supplies labelled ready-made expressions, with INITIAL_PREDICATE as the first.
 */
package gw.api.profiler;

import gw.lang.GosuShop;
import gw.lang.parser.ExternalSymbolMapSymbolTableWrapper;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuProgram;
import gw.util.Predicate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class ProfilerFramePredicate implements Predicate<ProfilerFrame>{  

  static final String INITIAL_PREDICATE = "frame.ElapsedTime > 0";

  public static final Map<String, String> CANNED_PREDICATES;

  static {
    Map<String, String> cannedPredicates = new LinkedHashMap<String, String>();
    cannedPredicates.put("Frames that took time", INITIAL_PREDICATE);
    cannedPredicates.put("Frames within a range of time", "frame.Offset >= [START] and frame.Offset <= [END]");
    cannedPredicates.put("ALL", "true");
    // LinkedHashMap keeps insertion order, so the keys come back with "Frames that took time"
    // first; the unmodifiable wrapper stops callers from changing the shared map.
    CANNED_PREDICATES = Collections.unmodifiableMap(cannedPredicates);
  }

  public static final String FRAME_SYMBOL = "frame";

  private IGosuProgram _gosuProgram;

  public ProfilerFramePredicate(String expression) {
    ISymbolTable symbolTable = new StandardSymbolTable(true);
    IType type = TypeSystem.get(ProfilerFrame.class);
    // At parse time only the symbol's type is needed, so the value is null.
    symbolTable.putSymbol(GosuShop.createSymbol(FRAME_SYMBOL, type, null));

    try {
      _gosuProgram = GosuParserFactory.createProgramParser().parseExpressionOrProgram(expression, symbolTable, new ParserOptions()).getProgram();
    } catch (ParseResultsException e) {
      // Parse errors become an unchecked exception carrying the parser's message, so a malformed
      // expression fails at construction rather than at evaluation.
      throw new RuntimeException("Parse exception in predicate expression: "+e.getMessage(), e);
    }
  }

  public boolean evaluate(ProfilerFrame frame) {
    ISymbolTable symbolTable = new StandardSymbolTable(true);
    IType type = TypeSystem.get(ProfilerFrame.class);
    symbolTable.putSymbol(GosuShop.createSymbol(FRAME_SYMBOL, type, frame));

    Object value = _gosuProgram.evaluate(new ExternalSymbolMapSymbolTableWrapper(symbolTable));

    // Any other result, including null, is rejected; for example "frame.ElapsedTime" yields a
    // number and throws here.
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else {
      throw new IllegalArgumentException("Expression must evaluate to a boolean");
    }
  }
  
}
