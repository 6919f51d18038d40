// Stand-in for the platform's directory made of several real directories laid over each other.
package com.elnovio.modules.file;

import java.io.File;

public class VirtualDirectory {
  private final File[] _directories;

  public VirtualDirectory(File[] directories) {
    _directories = directories;
  }

  public File[] getDirectories() {
    return _directories;
  }

  /** The file of that relative path in the first directory holding it, or null. */
  public File getFile(String relativePath) {
    for (File dir : _directories) {
      File f = new File(dir, relativePath);
      if (f.exists()) {
        return f;
      }
    }
    return null;
  }
}
