package gw.testharness;

/**
 * An exception used to communicate test suite failures. This is a RuntimeException so that it
 * doesn't need to be explicitly handled.
 */
public class SuiteFailureException extends RuntimeException {

  /**
   * Unchecked, so callers need not declare or catch it.
   */
  public SuiteFailureException() {
  }

  public SuiteFailureException(String message) {
    super(message);
  }

  public SuiteFailureException(String message, Throwable cause) {
    super(message, cause);
  }

  public SuiteFailureException(Throwable cause) {
    super(cause);
  }
}
