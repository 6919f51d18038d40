// Stand-in for the platform's repository of the script class sources of a module.
package gw.lang.reflect.gs;

import gw.fs.IDirectory;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.RefreshKind;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.module.IModule;

import java.net.URL;
import java.util.Set;

public interface IGosuClassRepository {
  IModule getModule();

  /** The source of the class, looked up with each of the extensions (".gs", ...), or null. */
  ISourceFileHandle findClass(String qualifiedClassName, String[] extensions);

  Set<String> getAllTypeNames();

  Set<String> getAllTypeNames(String... extensions);

  void typesRefreshed(RefreshRequest request);

  URL findResource(String name);

  /** The types right in the namespace. */
  Set<TypeName> getTypeNames(String namespace, Set<String> extensions, ITypeLoader loader);

  /** The number of the repository's directories that hold the namespace. */
  int hasNamespace(String namespace);

  void namespaceRefreshed(String namespace, IDirectory dir, RefreshKind kind);
}
