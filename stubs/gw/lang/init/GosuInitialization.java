// Stand-in for the platform's script runtime initialization: it keeps the path the runtime was set up with.
package gw.lang.init;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.module.IExecutionEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GosuInitialization {
  private static final GosuInitialization INSTANCE = new GosuInitialization();
  private static List<GosuPathEntry> _pathEntries = Collections.emptyList();
  private boolean _initialized;

  public static GosuInitialization instance(IExecutionEnvironment env) {
    return INSTANCE;
  }

  public boolean isInitialized() {
    return _initialized;
  }

  public void reinitializeRuntime(List<? extends GosuPathEntry> pathEntries, String[] discretePackages) {
    _pathEntries = new ArrayList<GosuPathEntry>(pathEntries);
    _initialized = true;
    TypeSystem.refresh(true);
    // the runtime's loader of script classes
    TypeSystem.pushTypeLoader(null, new GosuClassTypeLoader());
  }

  public static List<GosuPathEntry> getPathEntries() {
    return _pathEntries;
  }
}
