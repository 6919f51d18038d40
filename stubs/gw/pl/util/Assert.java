// Replacement for the platform's assertion helper: a check fails with the message it is given (null passes).
package gw.pl.util;

public class Assert {
  public static void check(String failureMessage) {
    if (failureMessage != null) {
      throw new IllegalStateException(failureMessage);
    }
  }
}
