// Stand-in for the platform's lazily computed value, computed once under a lock.
package gw.util.concurrent;

public abstract class LockingLazyVar<T> {
  private volatile boolean _initialized;
  private T _value;
  private final java.util.concurrent.locks.Lock _lock;

  public LockingLazyVar() {
    this(new java.util.concurrent.locks.ReentrantLock());
  }

  /** The value is computed under the given lock. */
  public LockingLazyVar(java.util.concurrent.locks.Lock lock) {
    _lock = lock;
  }

  protected abstract T init();

  public T get() {
    if (!_initialized) {
      _lock.lock();
      try {
        if (!_initialized) {
          _value = init();
          _initialized = true;
        }
      } finally {
        _lock.unlock();
      }
    }
    return _value;
  }

  public void clear() {
    _lock.lock();
    try {
      _initialized = false;
      _value = null;
    } finally {
      _lock.unlock();
    }
  }
}
