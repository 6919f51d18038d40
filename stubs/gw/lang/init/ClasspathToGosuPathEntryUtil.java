// Stand-in for the platform's mapping of the class path to script path entries.
package gw.lang.init;

import gw.fs.IDirectory;

public class ClasspathToGosuPathEntryUtil {
  /** The root of the path entry that holds the source directory, or the directory itself when none holds it. */
  public static IDirectory findModuleRootFromSourceEntry(IDirectory sourceEntry) {
    for (GosuPathEntry entry : GosuInitialization.getPathEntries()) {
      if (entry.getSources().contains(sourceEntry)) {
        return entry.getRoot();
      }
    }
    return sourceEntry;
  }
}
