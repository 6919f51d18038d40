// Stand-in for the platform's type system: types are the plain Java classes on the class path.
package gw.lang.reflect;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.internal.gosu.parser.JavaType;
import gw.internal.gosu.parser.TypeSystemState;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypeSystem {
  private static final Map<Class, IType> _types = new ConcurrentHashMap<Class, IType>();
  private static final Map<Class, ITypeLoader> _typeLoaders = new LinkedHashMap<Class, ITypeLoader>();
  private static final IExecutionEnvironment _env = new IExecutionEnvironment();

  public static IType get(Class cls) {
    return _types.computeIfAbsent(cls, c -> c.isAnnotationPresent(gw.internal.gosu.parser.GosuClassType.Compiled.class)
            ? new gw.internal.gosu.parser.GosuClassType(c) : new JavaType(c));
  }

  public static IType getByFullName(String fullName) {
    IType type = getByFullNameIfValid(fullName);
    if (type == null) {
      throw new RuntimeException(new ClassNotFoundException(fullName));
    }
    return type;
  }

  /** Types come from the one class path here, so the module name does not matter. */
  public static IType getByFullName(String fullName, String moduleName) {
    return getByFullName(fullName);
  }

  /** The type of a name without package: an entity, a typekey or a java.lang class. */
  public static IType getByRelativeName(String relativeName) throws ClassNotFoundException {
    for (String pkg : new String[]{"entity.", "typekey.", "java.lang."}) {
      IType type = getByFullNameIfValid(pkg + relativeName);
      if (type != null) {
        return type;
      }
    }
    throw new ClassNotFoundException(relativeName);
  }

  public static IType getByFullNameIfValid(String fullName) {
    // every name in the entity namespace is an entity type of the stand-in metadata
    if (fullName.startsWith("entity.")) {
      return StandInEntityType.named(fullName.substring("entity.".length()));
    }
    try {
      return get(Class.forName(fullName, false, Thread.currentThread().getContextClassLoader()));
    } catch (ClassNotFoundException | LinkageError e) {
      try {
        return get(Class.forName(fullName));
      } catch (ClassNotFoundException | LinkageError e2) {
        return null;
      }
    }
  }

  /** The names of the types loaded so far. */
  public static java.util.Set<CharSequence> getAllTypeNames() {
    java.util.Set<CharSequence> names = new java.util.TreeSet<CharSequence>(java.util.Comparator.comparing(CharSequence::toString));
    for (Class cls : _types.keySet()) {
      names.add(cls.getName());
    }
    return names;
  }

  public static IType getFromObject(Object o) {
    return o == null ? null : get(o.getClass());
  }

  public static TypeSystemState getState() {
    return GosuInitialization.instance(_env).isInitialized() ? TypeSystemState.STARTED : TypeSystemState.STOPPED;
  }

  public static IModule getGlobalModule() {
    return _env.getGlobalModule();
  }

  public static IExecutionEnvironment getExecutionEnvironment() {
    return _env;
  }

  public static IModule getCurrentModule() {
    return _env.getGlobalModule();
  }

  /** Drops the types known so far; they are read again from their classes. */
  public static void refresh(boolean refreshAll) {
    _types.clear();
  }

  /** Script classes are not compiled here, so there is no loader of them to drop; the type cache goes. */
  public static void dumpGosuClassLoader() {
    _types.clear();
  }

  public static synchronized <T extends ITypeLoader> T getTypeLoader(Class<? extends T> loaderClass) {
    return (T) _typeLoaders.get(loaderClass);
  }

  public static synchronized void pushTypeLoader(IModule module, ITypeLoader loader) {
    // The module is ignored and one loader is kept per class, so a second loader of the same class
    // replaces the first; the platform keeps loaders per module.
    _typeLoaders.put(loader.getClass(), loader);
  }

  public static synchronized void removeTypeLoader(Class<? extends ITypeLoader> loaderClass) {
    _typeLoaders.remove(loaderClass);
  }
}
