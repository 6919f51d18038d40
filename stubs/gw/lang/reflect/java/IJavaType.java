// Stand-in for the platform's type of a Java class.
package gw.lang.reflect.java;

import gw.lang.reflect.IHasJavaClass;
import gw.lang.reflect.IType;

public interface IJavaType extends IType, IHasJavaClass {
  Class getBackingClass();

  /** The class the type stands for; a plain Java class is its own. */
  Class getIntrinsicClass();

  /** The class information of the type's Java class. */
  IJavaClassInfo getBackingClassInfo();
}
