// Stand-in for the platform's property of a Java class.
package gw.lang.reflect.java;

import gw.lang.reflect.IPropertyInfo;

public interface IJavaPropertyInfo extends IPropertyInfo {
}
