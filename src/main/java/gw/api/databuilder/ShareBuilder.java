/*
 * Wraps a bean generator so that, on one thread, every request during a single outer builder
 * create returns the same bean. A per-thread depth counter tracks nested create calls; startCreate
 * and stopCreate must be called in pairs. The cache is emptied only when the outermost call ends,
 * so values live for one full top-level create.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A ValueGenerator wrapper that makes sure that the same Bean instance is shared by multiple senders in a single database builder create call.
 */
class ShareBuilder<T extends Bean> implements ValueGenerator<T> {
  /**
   * Counts nested create calls on this thread. It starts at 0 and is back to 0 outside any create
   * call.
   */
  private static ThreadLocal<Integer> _createCallDepth = new ThreadLocal<Integer>() {
    @Override
    protected Integer initialValue() {
      return 0;
    }
  };

  /**
   * Maps each wrapper to the bean it returned on this thread. ShareBuilder does not override
   * equals, so each wrapper instance is its own key.
   */
  private static ThreadLocal<Map<ShareBuilder<?>, Bean>> _sharedValues = new ThreadLocal<Map<ShareBuilder<?>, Bean>>() {
    @Override
    protected Map<ShareBuilder<?>, Bean> initialValue() {
      return new HashMap<ShareBuilder<?>, Bean>();
    }
  };

  private ValueGenerator<T> _wrappedGenerator;

  private ShareBuilder(ValueGenerator<T> wrappedGenerator) {
    _wrappedGenerator = wrappedGenerator;
  }

  @Override
  public T create(BuilderContext context) {
    Map<ShareBuilder<?>, Bean> values = _sharedValues.get();
    // containsKey, not a null check, decides a hit, so a null result from the wrapped generator is
    // also reused.
    if (values.containsKey(this)) {
      //noinspection unchecked
      return (T) values.get(this);
    }
    else {
      // Only the first request for this wrapper in the current create call reaches the wrapped
      // generator.
      T result = _wrappedGenerator.create(context);

      values.put(this, result);

      return result;
    }
  }

  @Override
  public IType getValueType() {
    return _wrappedGenerator.getValueType();
  }

  static <T extends Bean> ShareBuilder<T> share(ValueGenerator<T> wrappedGenerator) {
    return new ShareBuilder<T>(wrappedGenerator);
  }

  static void startCreate() {
    // Entering the outermost call moves the depth from 0 to 1. The assertion then checks that no
    // values are left over from an earlier create.
    int preIncrement = _createCallDepth.get();
    _createCallDepth.set(++preIncrement);

    //noinspection ConstantConditions
    assert preIncrement != 1 || _sharedValues.get().isEmpty() : "Should never be values in shared value map outside of a builder create call: " + _sharedValues.get();
  }

  static void stopCreate()  {
    int postIncrement = _createCallDepth.get();
    assert postIncrement > 0 : "Call depth should never be less than 1, is " + postIncrement;
    // For example, nested calls start, start, stop, stop move the depth 1, 2, 1, 0, and only the
    // last stop clears the cache.
    _createCallDepth.set(--postIncrement);

    if (postIncrement == 0) {
      _sharedValues.get().clear();
    }
  }
}
