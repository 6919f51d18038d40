// Stand-in for the platform's EvaluationException: a failure while running script code.
package gw.lang.parser;

public class EvaluationException extends RuntimeException implements gw.lang.parser.exceptions.IEvaluationException {
  public EvaluationException(String message) {
    super(message);
  }
}
