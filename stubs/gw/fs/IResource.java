// Stand-in for the platform's file system resource (a file or a directory).
package gw.fs;

import java.io.File;

public interface IResource {
  String getName();

  IDirectory getParent();

  boolean exists();

  boolean isInJar();

  File toJavaFile();

  ResourcePath getPath();
}
