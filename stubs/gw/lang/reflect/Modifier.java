// Stand-in for the platform's modifier flags, the same bits as Java's.
package gw.lang.reflect;

public class Modifier {
  public static boolean isStatic(int modifiers) {
    return java.lang.reflect.Modifier.isStatic(modifiers);
  }

  public static boolean isPublic(int modifiers) {
    return java.lang.reflect.Modifier.isPublic(modifiers);
  }

  public static boolean isProtected(int modifiers) {
    return java.lang.reflect.Modifier.isProtected(modifiers);
  }
}
