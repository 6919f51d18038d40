// Stand-in for the platform's annotation information.
package gw.lang.reflect;

public interface IAnnotationInfo {
  IType getType();

  /** The full name of the annotation's type. */
  String getName();

  Object getInstance();

  /** The member's value; enum constants are given by their names. */
  Object getFieldValue(String fieldName);
}
