// Stand-in for the platform's ParseResultsException: script source that does not parse.
package gw.lang.parser.exceptions;

public class ParseResultsException extends Exception {
  public ParseResultsException(String message, Throwable cause) {
    super(message, cause);
  }
}
