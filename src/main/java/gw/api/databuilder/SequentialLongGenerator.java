/*
 * Produces consecutive Long values from an atomic counter, starting at zero or at a given value.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.concurrent.atomic.AtomicLong;

public class SequentialLongGenerator implements ValueGenerator<Long> {

  private final AtomicLong _key = new AtomicLong();

  public SequentialLongGenerator() {
    this._key.set(0L);
  }


  public SequentialLongGenerator(long initVal) {
    this._key.set(initVal);
  }
  

  @Override
  public Long create(BuilderContext context) {
    // Atomic, so threads that share the generator never receive the same value. An initial value
    // of 100 gives 100, 101, and so on.
    return this._key.getAndIncrement();
  }

  @Override
  public IType getValueType() {
    return JavaTypes.LONG();
  }

}
