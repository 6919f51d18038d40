/*
 * Produces unique strings by joining a fixed text to an increasing counter. The text goes either
 * before the number (prefix) or after it (suffix). Without an explicit start, the counter begins
 * at the current time in milliseconds, so separate runs rarely repeat values.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.concurrent.atomic.AtomicLong;

public class SequentialStringGenerator implements ValueGenerator<String> {

  private final AtomicLong _key = new AtomicLong();
  private final String _fixedPart;
  private final boolean _isPrefix;

  public SequentialStringGenerator(String prefix) {
    // The public constructor always treats its argument as a prefix.
    this(prefix, true, System.currentTimeMillis());
  }

  public static SequentialStringGenerator withPrefix(String prefix) {
    return withPrefix(prefix, System.currentTimeMillis());
  }

  public static SequentialStringGenerator withPrefix(String prefix, long initialValue) {
    return new SequentialStringGenerator(prefix, true, initialValue);
  }

  public static SequentialStringGenerator withSuffix(String suffix) {
    return withSuffix(suffix, System.currentTimeMillis());
  }

  public static SequentialStringGenerator withSuffix(String suffix, long initialValue) {
    return new SequentialStringGenerator(suffix, false, initialValue);
  }

  private SequentialStringGenerator(String fixedPart, boolean isPrefix, long initialValue) {
    this._fixedPart = fixedPart;
    this._isPrefix = isPrefix;
    this._key.set(initialValue);
  }

  @Override
  public String create(BuilderContext context) {
    // For example, withPrefix("Zone ", 7) gives "Zone 7", then "Zone 8". withSuffix("x", 7) gives
    // "7x", then "8x".
    if (_isPrefix) {
      return _fixedPart + _key.getAndIncrement();
    } else {
      return _key.getAndIncrement() + _fixedPart;
    }
  }

  @Override
  public IType getValueType() {
    return JavaTypes.STRING();
  }

}
