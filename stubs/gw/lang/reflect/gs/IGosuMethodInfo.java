// Stand-in for the platform's method information of a script class method (no such classes exist here).
package gw.lang.reflect.gs;

import gw.lang.reflect.IMethodInfo;

public interface IGosuMethodInfo extends IMethodInfo {
}
