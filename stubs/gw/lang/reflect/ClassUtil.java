// Replacement for the platform's class-name helpers.
package gw.lang.reflect;

public class ClassUtil {
  private ClassUtil() {
  }

  /** The package name, "" for the default package. */
  public static String getPackage(Class<?> clazz) {
    String name = clazz.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(0, dot);
  }

  /** The name after the package, with '$' for a nested class. */
  public static String getNameNoPackage(Class<?> clazz) {
    String name = clazz.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
