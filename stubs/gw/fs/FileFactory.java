// Stand-in for the platform's file factory: files and directories of the local disk (java.io.File).
package gw.fs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileFactory implements IFileSystem {
  private static final FileFactory INSTANCE = new FileFactory();

  public static FileFactory instance() {
    return INSTANCE;
  }

  private IFileSystem _defaultPhysicalFileSystem = this;

  /** The file system of the local disk. */
  public IFileSystem getRootPhysicalFileSystem() {
    return this;
  }

  /** The file system that stands for the disk; here every file system reads the disk directly. */
  public void setDefaultPhysicalFileSystem(IFileSystem fileSystem) {
    _defaultPhysicalFileSystem = fileSystem;
  }

  public IDirectory getIDirectory(File dir) {
    return new Dir(dir);
  }

  /** Only file: URLs name a directory of this file system; others (such as jar: URLs) have no directory here. */
  public IDirectory getIDirectory(URL url) {
    try {
      return new Dir(new File(url.toURI()));
    } catch (URISyntaxException | IllegalArgumentException e) {
      // A jar: URL lands here and gives a Dir over the URL's path on the local disk, marked as in
      // a jar, so its listings read the disk and not the jar's entries; the Gosu FileFactory
      // instead gives a directory that lists what the jar holds.
      return new Dir(new File(url.getPath()), "jar".equals(url.getProtocol()));
    }
  }

  public IFile getIFile(File file) {
    return new FileImpl(file);
  }

  private abstract static class Resource implements IResource {
    protected final File _file;
    protected final boolean _inJar;

    Resource(File file, boolean inJar) {
      _file = file;
      _inJar = inJar;
    }

    public String getName() {
      return _file.getName();
    }

    public IDirectory getParent() {
      File parent = _file.getAbsoluteFile().getParentFile();
      return parent == null ? null : new Dir(parent, _inJar);
    }

    public boolean isInJar() {
      return _inJar;
    }

    public File toJavaFile() {
      return _file;
    }

    public ResourcePath getPath() {
      return new ResourcePath(_file);
    }

    @Override
    public boolean equals(Object o) {
      return o != null && o.getClass() == getClass() && ((Resource) o)._file.equals(_file);
    }

    @Override
    public int hashCode() {
      return _file.hashCode();
    }

    @Override
    public String toString() {
      return _file.getPath();
    }
  }

  private static class Dir extends Resource implements IDirectory {
    Dir(File file) {
      this(file, false);
    }

    Dir(File file, boolean inJar) {
      super(file, inJar);
    }

    public boolean exists() {
      return _file.isDirectory();
    }

    public IDirectory dir(String relativePath) {
      return new Dir(new File(_file, relativePath), _inJar);
    }

    public IFile file(String path) {
      return new FileImpl(new File(_file, path), _inJar);
    }

    public IFile[] listFiles() {
      List<IFile> files = new ArrayList<IFile>();
      File[] children = _file.listFiles();
      if (children != null) {
        for (File child : children) {
          if (child.isFile()) {
            files.add(new FileImpl(child, _inJar));
          }
        }
      }
      return files.toArray(new IFile[files.size()]);
    }

    public IDirectory[] listDirs() {
      List<IDirectory> dirs = new ArrayList<IDirectory>();
      File[] children = _file.listFiles();
      if (children != null) {
        for (File child : children) {
          if (child.isDirectory()) {
            dirs.add(new Dir(child, _inJar));
          }
        }
      }
      return dirs.toArray(new IDirectory[dirs.size()]);
    }
  }

  private static class FileImpl extends Resource implements IFile {
    FileImpl(File file) {
      this(file, false);
    }

    FileImpl(File file, boolean inJar) {
      super(file, inJar);
    }

    public boolean exists() {
      return _file.isFile();
    }

    public InputStream openInputStream() throws IOException {
      return new FileInputStream(_file);
    }
  }
}
