// Stand-in for the platform's lazily computed value, computed without a lock (it may be computed twice).
package gw.util.concurrent;

public abstract class LocklessLazyVar<T> {
  private volatile T _value;

  protected abstract T init();

  public T get() {
    T value = _value;
    // Null is not cached, unlike the platform's, so init reruns.
    if (value == null) {
      value = init();
      _value = value;
    }
    return value;
  }

  public void clear() {
    _value = null;
  }

  public static <T> LocklessLazyVar<T> make(final java.util.function.Supplier<T> supplier) {
    return new LocklessLazyVar<T>() {
      protected T init() {
        return supplier.get();
      }
    };
  }
}
