// Stand-in for the platform's script runtime support: types of objects and reflective calls on plain Java classes.
package gw.internal.gosu.runtime;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class GosuRuntimeMethods {
  private GosuRuntimeMethods() {
  }

  public static IType getType(Object obj) {
    return TypeSystem.getFromObject(obj);
  }

  /** The class of a JVM type descriptor such as "Ljava/lang/String;". */
  public static Class lookUpClass(String descriptor) {
    try {
      return Class.forName(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(descriptor);
    }
  }

  public static Object invokeMethod(Class cls, String methodName, Class[] parameterTypes, Object receiver, Object[] args) {
    try {
      Method method = cls.getMethod(methodName, parameterTypes);
      return method.invoke(receiver, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new RuntimeException(cause);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
