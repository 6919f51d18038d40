/*
 * Produces consecutive Integer values from an atomic counter, starting at zero or at a given
 * value.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.concurrent.atomic.AtomicInteger;

public class SequentialIntegerGenerator implements ValueGenerator<Integer> {

  private final AtomicInteger _key = new AtomicInteger();

  public SequentialIntegerGenerator() {
    this._key.set(0);
  }

  public SequentialIntegerGenerator(int initVal) {
    this._key.set(initVal);
  }

  @Override
  public Integer create(BuilderContext context) {
    // Returns the current value, then increments it. Past Integer.MAX_VALUE the counter wraps to
    // Integer.MIN_VALUE.
    return this._key.getAndIncrement();
  }

  @Override
  public IType getValueType() {
    return JavaTypes.INTEGER();
  }

}
