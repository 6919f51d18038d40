// Stand-in for the platform's type of a Java class.
package gw.lang.reflect.java;

import gw.lang.reflect.IType;

public interface IJavaType extends IType {
  Class getBackingClass();
}
