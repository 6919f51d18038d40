// Replacement for the platform's thread-local value bound in a scope: resetting the scope drops the values of all its
// thread locals on the current thread.
package gw.pl.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScopedThreadLocal<T> extends ThreadLocal<T> {
  public static final Scope STATIC_SCOPE = new Scope();

  public ScopedThreadLocal(Scope scope) {
    scope._locals.add(this);
  }

  /** The thread locals bound in one scope. */
  public static class Scope {
    private final List<ScopedThreadLocal<?>> _locals = new CopyOnWriteArrayList<ScopedThreadLocal<?>>();

    public void resetScope() {
      for (ScopedThreadLocal<?> local : _locals) {
        local.remove();
      }
    }
  }
}
