// Stand-in for the platform's TypeUtil.
package gw.api.util;

import gw.lang.reflect.IType;

public class TypeUtil {
  /** Whether a value of type "from" can be used where type "to" is expected. */
  public static boolean isNominallyOrStructurallyAssignable(IType to, IType from) {
    return to != null && from != null && to.isAssignableFrom(from);
  }
}
