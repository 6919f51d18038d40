// Stand-in for the platform's file system.
package gw.fs;

import java.io.File;
import java.net.URL;

public interface IFileSystem {
  IDirectory getIDirectory(File dir);

  IDirectory getIDirectory(URL url);

  IFile getIFile(File file);
}
