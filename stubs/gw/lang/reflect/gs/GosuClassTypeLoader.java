// Stand-in for the platform's loader of script classes: here the script classes are the compiled classes in the
// class path's directories, apart from the one that holds the tools themselves (this class's own).
package gw.lang.reflect.gs;

import gw.lang.reflect.ITypeLoader;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public class GosuClassTypeLoader implements ITypeLoader {
  private final IGosuClassRepository _repository;

  public GosuClassTypeLoader() {
    this(null);
  }

  /** A loader of the classes of the repository. */
  public GosuClassTypeLoader(IGosuClassRepository repository) {
    _repository = repository;
  }

  /** The loader registered with the type system, or null. */
  public static GosuClassTypeLoader getDefaultClassLoader() {
    return gw.lang.reflect.TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
  }

  /** The repository of the loader's classes; null for the loader of the class path's class directories. */
  public IGosuClassRepository getRepository() {
    return _repository;
  }

  /** No scripts compile here, so there is nothing to read ahead of use. */
  public void init() {
  }

  /** The names of the top-level classes found in the script class directories (or in the repository). */
  public Set<? extends CharSequence> getAllTypeNames() {
    if (_repository != null) {
      return Collections.unmodifiableSet(_repository.getAllTypeNames());
    }
    Set<String> names = new TreeSet<String>();
    File toolsRoot = classRoot(GosuClassTypeLoader.class.getProtectionDomain().getCodeSource().getLocation());
    try {
      for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
        File root = entry.isEmpty() ? null : new File(entry).getAbsoluteFile();
        if (root != null && root.isDirectory() && !root.equals(toolsRoot)) {
          addClassNames(root.toPath(), names);
        }
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return Collections.unmodifiableSet(names);
  }

  private static void addClassNames(Path root, Set<String> names) throws IOException {
    try (Stream<Path> files = Files.walk(root)) {
      files.map(f -> root.relativize(f).toString())
          .filter(f -> f.endsWith(".class") && !f.contains("$") && !f.endsWith("package-info.class"))
          .forEach(f -> names.add(f.substring(0, f.length() - ".class".length()).replace(File.separatorChar, '.')));
    }
  }

  private static File classRoot(URL url) {
    try {
      return url == null || !"file".equals(url.getProtocol()) ? null : new File(url.toURI()).getAbsoluteFile();
    } catch (URISyntaxException e) {
      return null;
    }
  }
}
