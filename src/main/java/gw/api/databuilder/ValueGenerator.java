/*
 * Produces a value on request from a builder context and reports that value's type.
 */
package gw.api.databuilder;

import gw.lang.reflect.IType;

public interface ValueGenerator<T> {
  T create(BuilderContext builderContext);
  IType getValueType();
}
