// Stand-in for the platform's common Java types.
package gw.lang.reflect.java;

import gw.lang.reflect.TypeSystem;

public class JavaTypes {
  public static IJavaType getSystemType(Class cls) {
    return (IJavaType) TypeSystem.get(cls);
  }

  public static IJavaType pINT() {
    return (IJavaType) TypeSystem.get(int.class);
  }

  public static IJavaType STRING() {
    return (IJavaType) TypeSystem.get(String.class);
  }

  public static IJavaType CLASS() {
    return (IJavaType) TypeSystem.get(Class.class);
  }

  public static IJavaType pVOID() {
    return (IJavaType) TypeSystem.get(void.class);
  }

  public static IJavaType DATE() {
    return (IJavaType) TypeSystem.get(java.util.Date.class);
  }

  public static IJavaType COLLECTION() {
    return (IJavaType) TypeSystem.get(java.util.Collection.class);
  }

  public static IJavaType INTEGER() {
    return (IJavaType) TypeSystem.get(Integer.class);
  }

  public static IJavaType LONG() {
    return (IJavaType) TypeSystem.get(Long.class);
  }

  public static IJavaType BOOLEAN() {
    return (IJavaType) TypeSystem.get(Boolean.class);
  }

  public static IJavaType BIG_DECIMAL() {
    return (IJavaType) TypeSystem.get(java.math.BigDecimal.class);
  }
}
