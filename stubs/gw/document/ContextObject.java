// Stand-in for the platform's context object of a document template (a named value the template reads).
package gw.document;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class ContextObject {
  /** The type of a context object's type name: an entity, a typekey or a java.lang class. */
  public static IType getIntrinsicType(String typeName) {
    try {
      return TypeSystem.getByRelativeName(typeName);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("No type " + typeName, e);
    }
  }
}
