// Stand-in for the platform's resource locator: the module path and the web application's root, taken from
// the system properties gw.module.path (module roots, separated like a class path) and gw.servlet.context.root
// (the root that ServletProperties.setWebappContextRootDir set comes first).
package com.elnovio.modules.path;

import com.elnovio.modules.IModuleDependencySpec;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.pl.system.server.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourceLocatorFinder {
  public static final String MODULE_PATH_PROPERTY = "gw.module.path";
  public static final String SERVLET_CONTEXT_ROOT_PROPERTY = "gw.servlet.context.root";
  /** The stand-in web application, relative to the working directory. */
  public static final String DEFAULT_SERVLET_CONTEXT_ROOT = "stubs/webapp";

  private static ResourceLocator _locator;

  public static synchronized ResourceLocator get() {
    if (_locator == null) {
      _locator = new ResourceLocator();
    }
    return _locator;
  }

  public static synchronized void clear() {
    _locator = null;
  }

  public static class ResourceLocator {
    private final List<Module> _modulePath = new ArrayList<Module>();
    private final File _servletContextRoot;

    ResourceLocator() {
      String path = System.getProperty(MODULE_PATH_PROPERTY);
      if (path == null) {
        _modulePath.add(module(new File(".").getAbsoluteFile().getParentFile(), Version.getAppCode()));
      } else {
        for (String root : path.split(File.pathSeparator)) {
          if (!root.isEmpty()) {
            File dir = new File(root).getAbsoluteFile();
            _modulePath.add(module(dir, dir.getName()));
          }
        }
      }
      _servletContextRoot = new File(System.getProperty(SERVLET_CONTEXT_ROOT_PROPERTY, DEFAULT_SERVLET_CONTEXT_ROOT)).getAbsoluteFile();
    }

    public List<Module> getModulePath() {
      return Collections.unmodifiableList(_modulePath);
    }

    public File getServletContextRoot() {
      File set = gw.pl.util.ServletProperties.getWebappContextRootDir();
      return set != null ? set.getAbsoluteFile() : _servletContextRoot;
    }

    private static Module module(File root, final String name) {
      return new Module(root, new IModuleSpec() {
        public String getName() {
          return name;
        }

        public IModuleSrcSpec[] getSources() {
          return new IModuleSrcSpec[]{() -> "gsrc", () -> "gtest"};
        }

        public IModuleDependencySpec[] getDependencies() {
          return new IModuleDependencySpec[0];
        }

        public boolean isIncludeModule() {
          return false;
        }

        public String getFullyQualifiedName() {
          return name;
        }
      });
    }
  }
}
