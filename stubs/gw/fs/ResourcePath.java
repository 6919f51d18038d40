// Stand-in for the platform's path of a file system resource.
package gw.fs;

import java.io.File;

public class ResourcePath {
  private final String _path;

  public ResourcePath(File file) {
    _path = file.getAbsolutePath();
  }

  public String getPathString() {
    return _path;
  }

  @Override
  public String toString() {
    return _path;
  }
}
