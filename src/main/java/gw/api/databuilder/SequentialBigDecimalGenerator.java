/*
 * Produces consecutive whole-number BigDecimal values from an atomic counter, starting at zero or
 * at a given value.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

public class SequentialBigDecimalGenerator implements ValueGenerator<BigDecimal> {

  private final AtomicInteger _key = new AtomicInteger();

  public SequentialBigDecimalGenerator() {
    this._key.set(0);
  }

  public SequentialBigDecimalGenerator(int initVal) {
    this._key.set(initVal);
  }

  @Override
  public BigDecimal create(BuilderContext context) {
    // getAndIncrement returns the current value before increasing it. With an initial value of 5,
    // the calls give 5, 6, 7, and so on. Concurrent callers each get a distinct number.
    return new BigDecimal(this._key.getAndIncrement());
  }

  @Override
  public IType getValueType() {
    return JavaTypes.BIG_DECIMAL();
  }

}
