// Replacement for the cotta file library: a directory at a path on a file system.
package net.sf.cotta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.system.FileSystem;

public class TDirectory {
  private final TFileFactory _factory;
  private final TPath _path;

  public TDirectory(TFileFactory factory, TPath path) {
    _factory = factory;
    _path = path;
  }

  public TDirectory(FileSystem fileSystem, TPath path) {
    this(new TFileFactory(fileSystem), path);
  }

  private FileSystem fs() {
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

  public boolean exists() {
    return fs().dirExists(_path);
  }

  public boolean isChildOf(TDirectory directory) {
    return TPath.parse(toCanonicalPath()).isChildOf(TPath.parse(directory.toCanonicalPath()));
  }

  /** A path relative to this directory. */
  public TDirectory dir(String relativePath) {
    return dir(TPath.parse(relativePath));
  }

  public TDirectory dir(TPath relativePath) {
    return new TDirectory(_factory, _path.join(relativePath));
  }

  public TFile file(String relativePath) {
    return file(TPath.parse(relativePath));
  }

  public TFile file(TPath relativePath) {
    return new TFile(_factory, _path.join(relativePath));
  }

  /** Creates the directory and its missing parents unless it exists. */
  public TDirectory ensureExists() throws TIoException {
    if (!exists()) {
      fs().createDir(_path);
    }
    return this;
  }

  /** Deletes the directory with everything in it; it must exist. */
  public void deleteAll() throws TIoException {
    Listing listing = list();
    for (TFile file : listing.files()) {
      file.delete();
    }
    for (TDirectory dir : listing.dirs()) {
      dir.deleteAll();
    }
    fs().deleteDirectory(_path);
  }

  public Listing list() throws TIoException {
    FileSystem.Listing listing = fs().list(_path);
    List<TFile> files = new ArrayList<TFile>();
    for (TPath path : listing.files()) {
      files.add(new TFile(_factory, path));
    }
    List<TDirectory> dirs = new ArrayList<TDirectory>();
    for (TPath path : listing.dirs()) {
      dirs.add(new TDirectory(_factory, path));
    }
    return new Listing(files, dirs);
  }

  public TFile[] listFiles(TFileFilter filter) throws TIoException {
    List<TFile> result = new ArrayList<TFile>();
    for (TFile file : list().files()) {
      if (filter.accept(file)) {
        result.add(file);
      }
    }
    return result.toArray(new TFile[result.size()]);
  }

  public TDirectory[] listDirs(TDirectoryFilter filter) throws TIoException {
    List<TDirectory> result = new ArrayList<TDirectory>();
    for (TDirectory dir : list().dirs()) {
      if (filter.accept(dir)) {
        result.add(dir);
      }
    }
    return result.toArray(new TDirectory[result.size()]);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TDirectory && ((TDirectory) o)._path.equals(_path) && ((TDirectory) o).fs() == fs();
  }

  @Override
  public int hashCode() {
    return _path.hashCode();
  }

  @Override
  public String toString() {
    return _path.toPathString();
  }

  /** The files and subdirectories directly inside a directory, each sorted by name. */
  public static final class Listing {
    private final List<TFile> _files;
    private final List<TDirectory> _dirs;

    Listing(List<TFile> files, List<TDirectory> dirs) {
      _files = files;
      _dirs = dirs;
    }

    public List<TFile> files() {
      return _files;
    }

    public List<TDirectory> dirs() {
      return _dirs;
    }
  }
}
