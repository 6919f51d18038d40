// Stand-in for the platform's runtime of the script "as" cast: a value of the type is kept, any other one is coerced.
package gw.internal.gosu.ir.transform.expression;

import gw.lang.parser.ICoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class TypeAsTransformer {
  public static Object coerceValue(Object value, IType type, ICoercer coercer) {
    if (value == null || type == null || type.isAssignableFrom(TypeSystem.getFromObject(value))) {
      return value;
    }
    return coercer.coerceValue(type, value);
  }
}
