// Stand-in for the platform's type system type; Java classes are types, and so are the stand-in entity types.
package gw.lang.reflect;

public interface IType {
  String getName();

  String getRelativeName();

  IType getSupertype();

  /** A Java class is valid once it is loaded. */
  default boolean isValid() {
    return true;
  }

  /** The modifier bits of the type, as java.lang.reflect.Modifier has them; types that are no Java class are public. */
  default int getModifiers() {
    return java.lang.reflect.Modifier.PUBLIC;
  }

  default boolean isAbstract() {
    return false;
  }

  default boolean isArray() {
    return false;
  }

  /** The type of arrays of this type. */
  default IType getArrayType() {
    return TypeSystem.get(java.lang.reflect.Array.newInstance(((gw.lang.reflect.java.IJavaType) this).getBackingClass(), 0).getClass());
  }

  /** The type of the elements of an array type. */
  default IType getComponentType() {
    return null;
  }

  /** A new array of the given length with elements of this type. */
  default Object makeArrayInstance(int length) {
    return java.lang.reflect.Array.newInstance(((gw.lang.reflect.java.IJavaType) this).getBackingClass(), length);
  }

  default void setArrayComponent(Object array, int index, Object value) {
    java.lang.reflect.Array.set(array, index, value);
  }

  default String getNamespace() {
    String name = getName();
    return name.lastIndexOf('.') < 0 ? "" : name.substring(0, name.lastIndexOf('.'));
  }

  /** Types without annotations or methods of their own (such as the entity types) have the information of Object. */
  default ITypeInfo getTypeInfo() {
    return TypeSystem.get(Object.class).getTypeInfo();
  }

  /** The type itself or one of its supertypes. */
  default boolean isAssignableFrom(IType type) {
    // Only the superclass chain is walked, so an interface never matches here; the platform's
    // check also covers interfaces.
    for (IType t = type; t != null; t = t.getSupertype()) {
      if (t.equals(this)) {
        return true;
      }
    }
    return false;
  }

  /** Java classes are generic only up to erasure, so the type given its type arguments is the type itself. */
  default IType getParameterizedType(IType... typeParams) {
    return this;
  }
}
