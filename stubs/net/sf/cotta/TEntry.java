// Replacement for the cotta file library: what a file and a directory share, a path on a file system.
package net.sf.cotta;

import java.io.File;

import net.sf.cotta.system.FileSystem;

abstract class TEntry {
  final TFileFactory _factory;
  final TPath _path;

  TEntry(TFileFactory factory, TPath path) {
    _factory = factory;
    _path = path;
  }

  FileSystem fs() {
    return _factory.fileSystem();
  }

  public String name() {
    return _path.lastElementName();
  }

  public String path() {
    return _path.toPathString();
  }

  public String toPathString() {
    return _path.toPathString();
  }

  public TPath toPath() {
    return _path;
  }

  public String toCanonicalPath() {
    return fs().toCanonicalPath(_path);
  }

  public File toJavaFile() {
    return fs().toJavaFile(_path);
  }

  public TDirectory parent() {
    return new TDirectory(_factory, _path.parent());
  }

  public boolean isChildOf(TDirectory directory) {
    return TPath.parse(toCanonicalPath()).isChildOf(TPath.parse(directory.toCanonicalPath()));
  }

  /** A file equals a file, and a directory a directory, at the same path on the same file system. */
  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((TEntry) o)._path.equals(_path) && ((TEntry) o).fs() == fs();
  }

  @Override
  public int hashCode() {
    return _path.hashCode();
  }

  @Override
  public String toString() {
    return _path.toPathString();
  }
}
