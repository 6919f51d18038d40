// Stand-in for the platform's common services; the file system is the local disk.
package gw.config;

import gw.fs.FileFactory;
import gw.fs.IFileSystem;

public class CommonServices {
  public static IFileSystem getFileSystem() {
    return FileFactory.instance();
  }
}
