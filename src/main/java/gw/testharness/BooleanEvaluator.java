package gw.testharness;

/**
 * Generic utility for producing booleans.
 */
public interface BooleanEvaluator {
  /**
   * Evaluates the target expression.
   *
   * @return Result of evaluating the expression
   */
  boolean evaluate();
}
