// Stand-in for the platform's exception helpers.
package gw.util;

public class GosuExceptionUtil {
  /** The first throwable in t's cause chain (t included) that is an instance of type, or null. */
  public static Throwable findException(Class<? extends Throwable> type, Throwable t) {
    for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
      if (type.isInstance(c)) {
        return c;
      }
    }
    return null;
  }

  /** Throws t unchecked; declared to return so callers can write {@code throw forceThrow(t)}. */
  public static RuntimeException forceThrow(Throwable t) {
    GosuExceptionUtil.<RuntimeException>sneakyThrow(t);
    return null;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
