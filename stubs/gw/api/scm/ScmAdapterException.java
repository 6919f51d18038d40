// Stand-in for the platform's exception of a failed source-control operation.
package gw.api.scm;

public class ScmAdapterException extends Exception {
  public ScmAdapterException(String message) {
    super(message);
  }

  public ScmAdapterException(String message, Throwable cause) {
    super(message, cause);
  }
}
