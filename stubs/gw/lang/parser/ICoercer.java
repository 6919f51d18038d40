// Stand-in for the platform's coercer of values to types in scripts.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface ICoercer {
  Object coerceValue(IType typeToCoerceTo, Object value);
}
