// Stand-in for the platform's GosuShop: factory of script runtime objects.
package gw.lang;

import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.module.IClassPath;
import gw.lang.reflect.module.IModule;

/**
 * Builds script runtime objects as plain anonymous or nested classes with no platform state behind
 * them. The class repository built here looks files up in its directories on every call and keeps
 * no cache, while the platform's repository caches what it finds.
 */
public final class GosuShop {
  private GosuShop() {
  }

  public static ISymbol createSymbol(CharSequence name, IType type, Object value) {
    final String symbolName = name.toString();
    return new ISymbol() {
      public String getName() {
        return symbolName;
      }

      public IType getType() {
        return type;
      }

      public Object getValue() {
        return value;
      }
    };
  }

  /** The class path of the module; every module's classes come from the JVM's class path here. */
  public static IClassPath createClassPath(IModule module, boolean includeAllClasses) {
    return new IClassPath(System.getProperty("java.class.path", ""));
  }

  /** A repository of the script class sources in the directories, each class in the file of its package path. */
  public static gw.lang.reflect.gs.IFileSystemGosuClassRepository createFileSystemGosuClassRepository(
          IModule module, gw.fs.IDirectory[] sourceDirs) {
    return new FileSystemGosuClassRepository(module, sourceDirs);
  }

  private static class FileSystemGosuClassRepository implements gw.lang.reflect.gs.IFileSystemGosuClassRepository {
    private final IModule _module;
    private final gw.fs.IDirectory[] _dirs;

    FileSystemGosuClassRepository(IModule module, gw.fs.IDirectory[] dirs) {
      _module = module;
      _dirs = dirs.clone();
    }

    public IModule getModule() {
      return _module;
    }

    public gw.lang.reflect.gs.ISourceFileHandle findClass(String qualifiedClassName, String[] extensions) {
      for (gw.fs.IDirectory dir : _dirs) {
        for (String extension : extensions) {
          final gw.fs.IFile file = dir.file(qualifiedClassName.replace('.', '/') + extension);
          if (file.exists()) {
            return new IFileSystemSourceFileHandle() {
              public gw.fs.IFile getFile() {
                return file;
              }

              public java.io.File getParentFile() {
                return file.toJavaFile().getParentFile();
              }
            };
          }
        }
      }
      return null;
    }

    /** The names of all the files' classes, whatever their extension. */
    public java.util.Set<String> getAllTypeNames() {
      java.util.Set<String> names = new java.util.TreeSet<String>();
      for (gw.fs.IDirectory dir : _dirs) {
        addTypeNames(dir, "", null, names);
      }
      return names;
    }

    public java.util.Set<String> getAllTypeNames(String... extensions) {
      java.util.Set<String> names = new java.util.TreeSet<String>();
      for (gw.fs.IDirectory dir : _dirs) {
        addTypeNames(dir, "", java.util.Arrays.asList(extensions), names);
      }
      return names;
    }

    private static void addTypeNames(gw.fs.IDirectory dir, String prefix, java.util.List<String> extensions,
                                     java.util.Set<String> names) {
      if (!dir.exists()) {
        return;
      }
      for (gw.fs.IFile file : dir.listFiles()) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0 && (extensions == null || extensions.contains(name.substring(dot)))) {
          names.add(prefix + name.substring(0, dot));
        }
      }
      for (gw.fs.IDirectory sub : dir.listDirs()) {
        addTypeNames(sub, prefix + sub.getName() + ".", extensions, names);
      }
    }

    /** The files are read from the disk at each call, so there is nothing to forget. */
    public void typesRefreshed(gw.lang.reflect.RefreshRequest request) {
    }

    public java.net.URL findResource(String name) {
      for (gw.fs.IDirectory dir : _dirs) {
        gw.fs.IFile file = dir.file(name);
        if (file.exists()) {
          try {
            return file.toJavaFile().toURI().toURL();
          } catch (java.net.MalformedURLException e) {
            throw new RuntimeException(e);
          }
        }
      }
      return null;
    }

    public java.util.Set<gw.lang.reflect.gs.TypeName> getTypeNames(String namespace, java.util.Set<String> extensions,
                                                                  gw.lang.reflect.ITypeLoader loader) {
      java.util.Set<gw.lang.reflect.gs.TypeName> names = new java.util.HashSet<gw.lang.reflect.gs.TypeName>();
      for (gw.fs.IDirectory dir : _dirs) {
        gw.fs.IDirectory nsDir = dir.dir(namespace.replace('.', '/'));
        if (nsDir.exists()) {
          for (gw.fs.IFile file : nsDir.listFiles()) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0 && extensions.contains(name.substring(dot))) {
              names.add(new gw.lang.reflect.gs.TypeName(namespace + "." + name.substring(0, dot)));
            }
          }
        }
      }
      return names;
    }

    public int hasNamespace(String namespace) {
      int count = 0;
      for (gw.fs.IDirectory dir : _dirs) {
        if (dir.dir(namespace.replace('.', '/')).exists()) {
          count++;
        }
      }
      return count;
    }

    /**
     * This has an empty body in the stub, since nothing is cached; the platform's repository
     * updates its cached view of the namespace here.
     */
    public void namespaceRefreshed(String namespace, gw.fs.IDirectory dir, gw.lang.reflect.RefreshKind kind) {
    }
  }
}
