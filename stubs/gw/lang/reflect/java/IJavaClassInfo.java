// Stand-in for the platform's information about a Java class and its constructors.
package gw.lang.reflect.java;

import java.lang.reflect.Constructor;

public interface IJavaClassInfo {
  /** The class name without its package. */
  String getRelativeName();

  interface IJavaClassConstructor {
    Constructor getJavaConstructor();
  }

  class Util {
    public static IJavaClassConstructor get(final Constructor constructor) {
      return () -> constructor;
    }
  }
}
