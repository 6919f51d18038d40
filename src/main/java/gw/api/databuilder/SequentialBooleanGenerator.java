/*
 * Returns Boolean values that alternate on each call, starting with false.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

public class SequentialBooleanGenerator implements ValueGenerator<Boolean> {
  /**
   * The field defaults to false, so the first value is false, then true, then false.
   */
  boolean _val;

  /**
   * Synchronized so that reading and flipping the value happen as one step when threads share the
   * generator.
   */
  public synchronized Boolean create(BuilderContext context) {
    boolean val = _val;
    _val = ! val;
    return val;
  }

  public IType getValueType() {
    return JavaTypes.BOOLEAN();
  }
}
