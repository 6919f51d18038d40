// Stand-in for the platform's type of a Java class: the type and its type information read by reflection.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves here as the type, its type information and its class info, so getTypeInfo,
 * getOwnersType and getBackingClassInfo all return this; in the platform, a Java type's type
 * information is a separate object built for it.
 */
public class JavaType implements IJavaType, ITypeInfo, gw.lang.reflect.java.IJavaClassInfo {
  private final Class _class;

  public JavaType(Class cls) {
    _class = cls;
  }

  public Class getBackingClass() {
    return _class;
  }

  public gw.lang.reflect.java.IJavaClassInfo getBackingClassInfo() {
    return this;
  }

  public Class getIntrinsicClass() {
    return _class;
  }

  public String getName() {
    return _class.getName();
  }

  public String getRelativeName() {
    String name = _class.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  public String getNamespace() {
    return _class.getPackage() == null ? "" : _class.getPackage().getName();
  }

  public IType getSupertype() {
    return _class.getSuperclass() == null ? null : TypeSystem.get(_class.getSuperclass());
  }

  public boolean isAbstract() {
    return java.lang.reflect.Modifier.isAbstract(_class.getModifiers());
  }

  public int getModifiers() {
    return _class.getModifiers();
  }

  public IType getOwnersType() {
    return this;
  }

  public ITypeInfo getTypeInfo() {
    return this;
  }

  public boolean isAssignableFrom(IType type) {
    return type instanceof IJavaType && _class.isAssignableFrom(((IJavaType) type).getBackingClass());
  }

  public List<IAnnotationInfo> getAnnotations() {
    return annotationInfos(_class.getAnnotations());
  }

  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return annotationInfos(_class.getDeclaredAnnotations());
  }

  public List<IAnnotationInfo> getAnnotationsOfType(IType type) {
    return ANNOTATION_HELPER.getAnnotationsOfType(type, getAnnotations());
  }

  public boolean hasAnnotation(IType type) {
    return !getAnnotationsOfType(type).isEmpty();
  }

  public boolean hasDeclaredAnnotation(IType type) {
    return !ANNOTATION_HELPER.getAnnotationsOfType(type, getDeclaredAnnotations()).isEmpty();
  }

  public IAnnotationInfo getAnnotation(IType type) {
    List<IAnnotationInfo> infos = getAnnotationsOfType(type);
    return infos.isEmpty() ? null : infos.get(0);
  }

  /** The public methods, one per name and parameter list. */
  public List<? extends IMethodInfo> getMethods() {
    Map<String, IMethodInfo> methods = new LinkedHashMap<String, IMethodInfo>();
    for (Method m : _class.getMethods()) {
      String key = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
      if (!methods.containsKey(key)) {
        methods.put(key, new MethodInfo(m));
      }
    }
    return new ArrayList<IMethodInfo>(methods.values());
  }

  public IMethodInfo getMethod(CharSequence name, IType... params) {
    try {
      return new MethodInfo(_class.getMethod(name.toString(), classes(params)));
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** The method as the asking type sees it: besides the public ones, the protected and package methods of the class and its superclasses. */
  public IMethodInfo getMethod(IType whosAskin, CharSequence name, IType... params) {
    // The asking type is ignored in this stub: after the public methods, the first non-private
    // declared method found up the superclass chain is made accessible and returned to any caller,
    // whereas the platform's relative type information decides by the asking type's access to the
    // method.
    IMethodInfo method = getMethod(name, params);
    for (Class c = _class; method == null && c != null; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod(name.toString(), classes(params));
        if (!Modifier.isPrivate(m.getModifiers())) {
          m.setAccessible(true);
          method = new MethodInfo(m);
        }
      } catch (NoSuchMethodException e) {
        // look in the superclass
      }
    }
    return method;
  }

  /** The property as the asking type sees it: besides the bean properties, the fields of the class and its superclasses. */
  public IPropertyInfo getProperty(IType whosAskin, CharSequence name) {
    // The asking type is ignored here too: after the bean properties, the first field of that name
    // up the superclass chain, private ones included, is made accessible and exposed to any
    // caller, whereas the platform checks access against the asking type.
    IPropertyInfo property = getProperty(name);
    for (Class c = _class; property == null && c != null; c = c.getSuperclass()) {
      try {
        final java.lang.reflect.Field field = c.getDeclaredField(name.toString());
        field.setAccessible(true);
        property = new IPropertyInfo() {
          public String getName() {
            return field.getName();
          }

          public IType getFeatureType() {
            return TypeSystem.get(field.getType());
          }

          public IPropertyAccessor getAccessor() {
            return new IPropertyAccessor() {
              public Object getValue(Object ctx) {
                try {
                  return field.get(ctx);
                } catch (IllegalAccessException e) {
                  throw new RuntimeException(e);
                }
              }

              public void setValue(Object ctx, Object value) {
                try {
                  field.set(ctx, value);
                } catch (IllegalAccessException e) {
                  throw new RuntimeException(e);
                }
              }
            };
          }
        };
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    return property;
  }

  /** A bean property: the getter getName() or isName() and the one-argument setter setName(value). */
  public IPropertyInfo getProperty(CharSequence name) {
    Method getter = null;
    Method setter = null;
    for (Method m : _class.getMethods()) {
      int params = m.getParameterTypes().length;
      if (params == 0 && (m.getName().equals("get" + name) || m.getName().equals("is" + name))) {
        getter = m;
      } else if (params == 1 && m.getName().equals("set" + name)) {
        setter = m;
      }
    }
    if (getter == null && setter == null) {
      return null;
    }
    final Method read = getter;
    final Method write = setter;
    return new IPropertyInfo() {
      public String getName() {
        return name.toString();
      }

      public IType getFeatureType() {
        return TypeSystem.get(read != null ? read.getReturnType() : write.getParameterTypes()[0]);
      }

      public IPropertyAccessor getAccessor() {
        return new IPropertyAccessor() {
          public Object getValue(Object ctx) {
            return invoke(read, ctx);
          }

          public void setValue(Object ctx, Object value) {
            invoke(write, ctx, value);
          }
        };
      }
    };
  }

  private static Object invoke(Method method, Object ctx, Object... args) {
    if (method == null) {
      throw new UnsupportedOperationException("The property cannot be accessed this way");
    }
    try {
      return method.invoke(ctx, args);
    } catch (InvocationTargetException e) {
      throw rethrow(e.getCause());
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public IConstructorInfo getConstructor(IType... params) {
    try {
      final Constructor c = _class.getConstructor(classes(params));
      return new IConstructorInfo() {
        public boolean isPublic() {
          return Modifier.isPublic(c.getModifiers());
        }

        public IConstructorHandler getConstructor() {
          return args -> {
            try {
              return c.newInstance(args);
            } catch (InvocationTargetException e) {
              throw rethrow(e.getCause());
            } catch (ReflectiveOperationException e) {
              throw new RuntimeException(e);
            }
          };
        }
      };
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  private static Class[] classes(IType[] params) {
    Class[] classes = new Class[params == null ? 0 : params.length];
    for (int i = 0; i < classes.length; i++) {
      classes[i] = ((IJavaType) params[i]).getBackingClass();
    }
    return classes;
  }

  static List<IAnnotationInfo> annotationInfos(Annotation[] annotations) {
    List<IAnnotationInfo> infos = new ArrayList<IAnnotationInfo>();
    for (Annotation a : annotations) {
      infos.add(new AnnotationInfo(a));
    }
    return infos;
  }

  static RuntimeException rethrow(Throwable t) {
    if (t instanceof RuntimeException) {
      return (RuntimeException) t;
    }
    if (t instanceof Error) {
      throw (Error) t;
    }
    return new RuntimeException(t);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JavaType && ((JavaType) o)._class.equals(_class);
  }

  @Override
  public int hashCode() {
    return _class.hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }

  static class AnnotationInfo implements IAnnotationInfo {
    private final Annotation _annotation;

    AnnotationInfo(Annotation annotation) {
      _annotation = annotation;
    }

    public IType getType() {
      return TypeSystem.get(_annotation.annotationType());
    }

    public Object getInstance() {
      return _annotation;
    }

    public String getName() {
      return _annotation.annotationType().getName();
    }

    public Object getFieldValue(String fieldName) {
      try {
        Object value = _annotation.annotationType().getMethod(fieldName).invoke(_annotation);
        if (value instanceof Enum) {
          return ((Enum) value).name();
        }
        if (value != null && value.getClass().isArray() && value.getClass().getComponentType().isEnum()) {
          String[] names = new String[Array.getLength(value)];
          for (int i = 0; i < names.length; i++) {
            names[i] = ((Enum) Array.get(value, i)).name();
          }
          return names;
        }
        return value;
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }
  }

  static class MethodInfo implements IMethodInfo {
    private final Method _method;

    MethodInfo(Method method) {
      _method = method;
    }

    public String getDisplayName() {
      return _method.getName();
    }

    public IType getOwnersType() {
      return TypeSystem.get(_method.getDeclaringClass());
    }

    public IParameterInfo[] getParameters() {
      Class[] types = _method.getParameterTypes();
      IParameterInfo[] params = new IParameterInfo[types.length];
      for (int i = 0; i < types.length; i++) {
        final IType type = TypeSystem.get(types[i]);
        params[i] = () -> type;
      }
      return params;
    }

    public IType getReturnType() {
      return TypeSystem.get(_method.getReturnType());
    }

    public IMethodCallHandler getCallHandler() {
      return (ctx, args) -> {
        try {
          return _method.invoke(Modifier.isStatic(_method.getModifiers()) ? null : ctx, args);
        } catch (InvocationTargetException e) {
          throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        }
      };
    }

    public List<IAnnotationInfo> getAnnotations() {
      return annotationInfos(((AnnotatedElement) _method).getAnnotations());
    }

    public List<IAnnotationInfo> getAnnotationsOfType(IType type) {
      return ANNOTATION_HELPER.getAnnotationsOfType(type, getAnnotations());
    }

    public boolean hasAnnotation(IType type) {
      return !getAnnotationsOfType(type).isEmpty();
    }
  }
}
