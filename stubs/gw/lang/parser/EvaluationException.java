// Stand-in for the platform's EvaluationException: a failure while running script code.
package gw.lang.parser;

public class EvaluationException extends RuntimeException {
  public EvaluationException(String message) {
    super(message);
  }
}
