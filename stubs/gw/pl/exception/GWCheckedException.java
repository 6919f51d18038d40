// Stand-in for the platform's base of checked exceptions.
package gw.pl.exception;

public class GWCheckedException extends Exception {
  public GWCheckedException() {
  }

  public GWCheckedException(String msg) {
    super(msg);
  }

  public GWCheckedException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public GWCheckedException(Throwable cause) {
    super(cause);
  }
}
