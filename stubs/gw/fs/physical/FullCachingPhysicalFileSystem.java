// Stand-in for the platform's caching view of the physical file system: the files of the file system it wraps.
package gw.fs.physical;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IFileSystem;

import java.io.File;
import java.net.URL;

public class FullCachingPhysicalFileSystem implements IFileSystem {
  private final IFileSystem _delegate;

  public FullCachingPhysicalFileSystem(IFileSystem delegate) {
    _delegate = delegate;
  }

  /**
   * Nothing is cached here; every call reaches the wrapped file system.
   */
  public IDirectory getIDirectory(File dir) {
    return _delegate.getIDirectory(dir);
  }

  public IDirectory getIDirectory(URL url) {
    return _delegate.getIDirectory(url);
  }

  public IFile getIFile(File file) {
    return _delegate.getIFile(file);
  }
}
