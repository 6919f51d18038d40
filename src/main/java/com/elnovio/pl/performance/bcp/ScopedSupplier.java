/*
 * Caches one lazily created value per supplier for each activation of a scope on the current
 * thread. A Scope keeps its active ScopeValues in a ThreadLocal, so begin or beginWithValues must
 * run on a thread before any get there, and end afterwards; beginning an active scope or ending an
 * inactive one throws IllegalStateException. Each ScopedSupplier is its own map key, so two
 * suppliers built from the same creator still hold separate values.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A scoped supplier is a supplier that provides a lazily-initialized value which is private to a particular scope. A
 * supplier may be associated with a Scope, which represents this scope.
 *
 * @param <T> the type of the supplied value
 */
public class ScopedSupplier<T> implements Supplier<T> {
  private final Scope _scope;
  private final Supplier<T> _creator;

  public static class Scope {
    private ThreadLocal<ScopeValues> _values = new ThreadLocal<ScopeValues>();

    public <T> ScopedSupplier<T> createSupplier(Supplier<T> creator) {
      return new ScopedSupplier<T>(this, creator);
    }

    public void begin() {
      ensureInactive();
      beginWithValues(new ScopeValues());
    }

    public ScopeValues getValues() {
      ensureActive();
      return _values.get();
    }

    /**
     * Passing the same ScopeValues on several threads lets them share created values, which is why
     * the map is concurrent and creation is locked.
     */
    public void beginWithValues(ScopeValues values) {
      ensureInactive();
      _values.set(Preconditions.checkNotNull(values, "values argument must not be null"));
    }

    /**
     * Drops every cached value but leaves the scope active, so the next get on each supplier runs
     * its creator again.
     */
    public void clear() {
      ensureActive();
      _values.get().clear();
    }

    public void end() {
      ensureActive();
      _values.set(null);
    }

    private void ensureActive() {
      if (_values.get() == null) {
        throw new IllegalStateException("Scope is not active");
      }
    }

    private void ensureInactive() {
      if (_values.get() != null) {
        throw new IllegalStateException("Scope is already active");
      }
    }
  }

  public static class ScopeValues {
    private final Lock _creationLock = new ReentrantLock();
    private final Map _values = new ConcurrentHashMap();

    /**
     * The unlocked read serves the common case; the recheck under the lock ensures threads sharing
     * this ScopeValues run a creator at most once per supplier, and a creator that throws stores
     * nothing, so a later get retries.
     */
    private <T> T getValue(ScopedSupplier<T> supplier) {
      T result = (T) _values.get(supplier);
      if (result == null) {
        _creationLock.lock();
        try {
          result = (T) _values.get(supplier);
          if (result == null) {
            result = supplier.create();
            if (result == null) {
              throw new NullPointerException("Creator for ScopedSupplier must never return null");
            }

            _values.put(supplier, result);
          }
        } finally {
          _creationLock.unlock();
        }
      }
      return result;
    }

    private void clear() {
      _values.clear();
    }
  }

  private ScopedSupplier(Scope scope, Supplier<T> creator) {
    _scope = scope;
    _creator = creator;
  }

  private T create() {
    return _creator.get();
  }

  @Override
  public T get() {
    ScopeValues values = _scope.getValues();
    if(values == null) {
      throw new IllegalStateException("Get method called on a ScopedSupplier when it is not in scope");
    }
    return values.getValue(this);
  }
}
