// Stand-in for the platform's coercer to a type variable: a value of a type variable is the value itself (erasure).
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;
import gw.lang.reflect.IType;

public class TypeVariableCoercer implements ICoercer {
  private static final TypeVariableCoercer INSTANCE = new TypeVariableCoercer();

  public static TypeVariableCoercer instance() {
    return INSTANCE;
  }

  public Object coerceValue(IType typeToCoerceTo, Object value) {
    return value;
  }
}
