// Stand-in for the platform's IGosuClassObject: an object of a script class that knows its full type.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuClassObject {
  IType getIntrinsicType();
}
