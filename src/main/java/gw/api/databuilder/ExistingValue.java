package gw.api.databuilder;

import entity.KeyableBean;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Wraps an existing, non-bean value so that it can be used as a value generator.
 */
public class ExistingValue<T> implements ValueGenerator<T> {
  private T _value;

  /**
   * Bean values are refused here so that beans always go through ExistingBean; any other value,
   * including null, is accepted and returned unchanged by every create call.
   */
  private ExistingValue(T value) {
    if (value instanceof KeyableBean) {
      throw new IllegalArgumentException("Use ExistingBean, not ExistingValue, to wrap a bean.");
    }

    _value = value;
  }

  @Override
  public T create(BuilderContext context) {
    return _value;
  }

  @Override
  public IType getValueType() {
    // A null value has no runtime type, so the value type is reported as null rather than guessed.
    return _value != null ? TypeSystem.getFromObject(_value) : null;
  }

  public static <T> ValueGenerator<T> wrap(T value) {
    return new ExistingValue<>(value);
  }
}
