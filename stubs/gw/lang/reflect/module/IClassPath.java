// Stand-in for the platform's class path of a module: here the JVM's class path (java.class.path), whose
// directories and jars are read for the names of the classes in them.
package gw.lang.reflect.module;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class IClassPath {
  private final List<File> _entries = new ArrayList<File>();

  public IClassPath(String classPath) {
    for (String entry : classPath.split(File.pathSeparator)) {
      if (!entry.isEmpty()) {
        _entries.add(new File(entry));
      }
    }
  }

  /** The names of the top-level classes of the class path (no nested classes, no module or package infos). */
  public List<String> getFilteredClassNames() {
    List<String> names = new ArrayList<String>();
    for (File entry : _entries) {
      if (entry.isDirectory()) {
        addClassNames(entry, "", names);
      } else if (entry.isFile()) {
        try (JarFile jar = new JarFile(entry)) {
          for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
            addClassName(e.nextElement().getName(), names);
          }
        } catch (IOException e) {
          // not a jar: it holds no classes
        }
      }
    }
    return names;
  }

  private static void addClassNames(File dir, String prefix, List<String> names) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          addClassNames(child, prefix + child.getName() + "/", names);
        } else {
          addClassName(prefix + child.getName(), names);
        }
      }
    }
  }

  private static void addClassName(String path, List<String> names) {
    if (path.endsWith(".class") && path.indexOf('$') < 0 && !path.endsWith("-info.class") && !path.startsWith("META-INF/")) {
      names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }
  }
}
