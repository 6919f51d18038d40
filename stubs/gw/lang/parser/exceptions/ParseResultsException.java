// Stand-in for the platform's ParseResultsException: script source that does not parse.
package gw.lang.parser.exceptions;

public class ParseResultsException extends Exception {
  public ParseResultsException(String message, Throwable cause) {
    super(message, cause);
  }

  /** The problems found parsing the class. */
  public ParseResultsException(gw.lang.parser.statements.IClassStatement classStatement) {
    this("Parse problems: exceptions " + classStatement.hasParseExceptions() + ", issues " + classStatement.hasParseIssues()
            + ", warnings " + classStatement.hasParseWarnings(), null);
  }

  /** The parse problems as text for a reader. */
  public String getFeedback() {
    return getMessage();
  }
}
