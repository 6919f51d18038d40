/*
 * Holds a value for later, reporting its type and yielding the real value from a builder context.
 */
package gw.api.databuilder.populator;

import gw.api.databuilder.BuilderContext;
import gw.lang.reflect.IType;

public interface PackagedValue {
  IType getValueType();
  Object getUnpackaged(BuilderContext builderContext);
}
