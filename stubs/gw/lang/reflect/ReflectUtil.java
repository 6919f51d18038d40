// Stand-in for the platform's reflection helper: types are looked up as Java classes by their full name.
package gw.lang.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import gw.lang.reflect.java.IJavaType;
import java.lang.reflect.Field;

public class ReflectUtil {

  /** Creates an instance of the type through the first public constructor that takes the arguments. */
  public static Object construct(String typeName, Object... args) {
    for (Constructor<?> constructor : classForName(typeName).getConstructors()) {
      if (accepts(constructor, args)) {
        return call(() -> constructor.newInstance(args));
      }
    }
    throw new IllegalArgumentException("No constructor of " + typeName + " takes the arguments");
  }

  public static Object invokeStaticMethod(String typeName, String methodName, Object... args) {
    for (Method method : classForName(typeName).getMethods()) {
      if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers()) && accepts(method, args)) {
        return call(() -> method.invoke(null, args));
      }
    }
    throw new IllegalArgumentException("No static method " + typeName + "." + methodName + " takes the arguments");
  }

  private static Class<?> classForName(String typeName) {
    try {
      // Types are looked up here as Java classes, not through TypeSystem, unlike the platform, so
      // names that only the type system knows fail.
      return Class.forName(typeName, true, Thread.currentThread().getContextClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("No type " + typeName, e);
    }
  }

  private static boolean accepts(Executable executable, Object[] args) {
    Class<?>[] types = executable.getParameterTypes();
    if (types.length != args.length) {
      return false;
    }
    for (int i = 0; i < types.length; i++) {
      if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  private static Class<?> wrap(Class<?> type) {
    if (!type.isPrimitive()) {
      return type;
    }
    return type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class
        : type == double.class ? Double.class : type == float.class ? Float.class : type == short.class ? Short.class
        : type == byte.class ? Byte.class : Character.class;
  }

  private interface Call {
    Object run() throws ReflectiveOperationException;
  }

  private static Object call(Call call) {
    try {
      return call.run();
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  /** The value of the static field of the given name on the class of the type name. */
  public static Object getStaticProperty(String typeName, String propertyName) {
    Class<?> cls = classForName(typeName);
    return call(() -> {
      Field field = cls.getDeclaredField(propertyName);
      field.setAccessible(true);
      return field.get(null);
    });
  }

  /** Sets the static field of the given name on the type's class; fails if the class has none. */
  public static void setStaticProperty(IType type, String propertyName, Object value) {
    Class<?> cls = ((IJavaType) type).getBackingClass();
    call(() -> {
      Field field = cls.getDeclaredField(propertyName);
      if (!Modifier.isStatic(field.getModifiers())) {
        throw new NoSuchFieldException(propertyName + " is not static in " + cls.getName());
      }
      field.setAccessible(true);
      field.set(null, value);
      return null;
    });
  }
}
