// Stand-in for the platform's module; its classes come from the loader of the class path.
package gw.lang.reflect.module;

import gw.fs.IDirectory;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;

import java.util.ArrayList;
import java.util.List;

public class IModule {
  private ClassLoader _loader;

  public synchronized ClassLoader getModuleClassLoader() {
    if (_loader == null) {
      _loader = new ClassLoader(IModule.class.getClassLoader()) {};
    }
    return _loader;
  }

  public synchronized void disposeLoader() {
    _loader = null;
  }

  public List<IDirectory> getSourcePath() {
    List<IDirectory> path = new ArrayList<IDirectory>();
    for (GosuPathEntry entry : GosuInitialization.getPathEntries()) {
      path.addAll(entry.getSources());
    }
    return path;
  }
}
