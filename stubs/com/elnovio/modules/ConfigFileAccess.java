// Stand-in for the platform's access to the configuration files over the module path.
package com.elnovio.modules;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.path.ResourceLocatorFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigFileAccess implements IConfigFileAccess {
  public static final Holder INSTANCE = new Holder();

  private final List<Module> _modules;

  public ConfigFileAccess(List<Module> modules) {
    _modules = new ArrayList<Module>(modules);
  }

  public static void init() {
    INSTANCE._access = new ConfigFileAccess(ResourceLocatorFinder.get().getModulePath());
  }

  public static void initIfNecessary() {
    if (INSTANCE.get() == null) {
      init();
    }
  }

  public static void reinit(List<Module> modules) {
    INSTANCE._access = new ConfigFileAccess(modules);
  }

  public static void reinit(IConfigFileAccess access) {
    INSTANCE._access = access;
  }

  public File getModuleRoot(String moduleName) {
    for (Module module : _modules) {
      if (module.getName().equals(moduleName)) {
        return module.getRoot();
      }
    }
    throw new IllegalArgumentException("No module named " + moduleName + " in " + _modules);
  }

  public List<String> getAllModuleNames() {
    List<String> names = new ArrayList<String>();
    for (Module module : _modules) {
      names.add(module.getName());
    }
    return names;
  }

  public File getFile(String relativePath) {
    File found = null;
    for (Module module : _modules) {
      File file = new File(new File(module.getRoot(), "config"), relativePath);
      if (file.exists()) {
        found = file;
      }
    }
    return found != null ? found : new File(new File(_modules.get(0).getRoot(), "config"), relativePath);
  }

  public List<File> getDirs(String relativePath) {
    List<File> dirs = new ArrayList<File>();
    for (Module module : _modules) {
      dirs.add(new File(module.getRoot(), relativePath));
    }
    return dirs;
  }

  public static class Holder {
    private IConfigFileAccess _access;

    public IConfigFileAccess get() {
      return _access;
    }
  }
}
