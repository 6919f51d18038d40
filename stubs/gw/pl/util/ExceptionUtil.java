// Stand-in for the platform's gw.pl.util.ExceptionUtil: rethrows any throwable without a throws clause.
package gw.pl.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** Rethrows runtime exceptions and errors as they are; a checked exception is wrapped in a RuntimeException. */
  public static void throwUnchecked(Throwable t) {
    if (t instanceof RuntimeException) {
      throw (RuntimeException) t;
    }
    if (t instanceof Error) {
      throw (Error) t;
    }
    throw new RuntimeException(t);
  }

  /** The innermost cause: the cause chain is followed until a throwable has no other cause. */
  public static Throwable findExceptionCause(Throwable t) {
    Throwable cause = t;
    while (cause.getCause() != null && cause.getCause() != cause) {
      cause = cause.getCause();
    }
    return cause;
  }

  /** The throwable's stack trace, with its causes, as printed by printStackTrace. */
  public static String getStackTrace(Throwable t) {
    StringWriter out = new StringWriter();
    t.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  /** Same as getStackTrace: printStackTrace already includes every cause. */
  public static String getCompleteStackTrace(Throwable t) {
    return getStackTrace(t);
  }

  /** A runtime exception as it is; anything else wrapped in a RuntimeException. */
  public static RuntimeException convertToRuntimeException(Throwable t) {
    return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
  }
}
