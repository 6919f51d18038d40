// Replacement for the cotta file library: a directory at a path on a file system.
package net.sf.cotta;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.system.FileSystem;

public class TDirectory extends TEntry {
  public TDirectory(TFileFactory factory, TPath path) {
    super(factory, path);
  }

  public TDirectory(FileSystem fileSystem, TPath path) {
    this(new TFileFactory(fileSystem), path);
  }

  public boolean exists() {
    return fs().dirExists(_path);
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
