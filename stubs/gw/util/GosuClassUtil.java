// Stand-in for the platform's class name helpers.
package gw.util;

public class GosuClassUtil {
  /** The name after the last dot. */
  public static String getNameNoPackage(String className) {
    return className.substring(className.lastIndexOf('.') + 1);
  }
}
