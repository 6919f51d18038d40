// Stand-in for the platform's builder of the script path from the modules.
package com.elnovio.util.gosu;

import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.lang.init.GosuPathEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GosuModuleUtil {
  public static List<GosuPathEntry> createDefaultPathEntries() {
    return createPathEntries(ResourceLocatorFinder.get().getModulePath());
  }

  public static List<GosuPathEntry> createPathEntries(List<Module> modules) {
    List<GosuPathEntry> entries = new ArrayList<GosuPathEntry>();
    for (Module module : modules) {
      List<IDirectory> sources = new ArrayList<IDirectory>();
      for (IModuleSrcSpec src : module.getSpec().getSources()) {
        sources.add(CommonServices.getFileSystem().getIDirectory(new File(module.getRoot(), src.getValue())));
      }
      entries.add(new GosuPathEntry(CommonServices.getFileSystem().getIDirectory(module.getRoot()), sources));
    }
    return entries;
  }
}
