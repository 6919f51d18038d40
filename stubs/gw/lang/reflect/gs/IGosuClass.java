// Stand-in for the platform's compiled script class; no such classes exist here.
package gw.lang.reflect.gs;

import gw.lang.reflect.IType;

public interface IGosuClass extends IType {
  ISourceFileHandle getSourceFileHandle();
}
