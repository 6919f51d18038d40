// Stand-in for the platform's class name helpers.
package gw.util;

public class GosuClassUtil {
  /** The name after the last dot. */
  public static String getNameNoPackage(String className) {
    return className.substring(className.lastIndexOf('.') + 1);
  }

  /** The name before the last dot, empty for a class in the default package. */
  public static String getPackage(String className) {
    int dot = className.lastIndexOf('.');
    return dot < 0 ? "" : className.substring(0, dot);
  }
}
