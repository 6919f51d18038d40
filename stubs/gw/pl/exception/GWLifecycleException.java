// Stand-in for the platform's exception of a failed start or stop.
package gw.pl.exception;

public class GWLifecycleException extends Exception {
  public GWLifecycleException(String message) {
    super(message);
  }

  public GWLifecycleException(String message, Throwable cause) {
    super(message, cause);
  }
}
