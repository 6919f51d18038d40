// Replacement for the cotta file library: the file system on disk, through java.io; relative paths start at the working directory.
package net.sf.cotta.physical;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

public class PhysicalFileSystem implements FileSystem {
  public static final PhysicalFileSystem instance = new PhysicalFileSystem();

  public boolean fileExists(TPath path) {
    return toJavaFile(path).isFile();
  }

  public boolean dirExists(TPath path) {
    return toJavaFile(path).isDirectory();
  }

  public void createFile(TPath path) throws TIoException {
    try {
      if (!toJavaFile(path).createNewFile()) {
        throw new TIoException(path, "file already exists");
      }
    } catch (IOException e) {
      throw new TIoException(path, "cannot create file", e);
    }
  }

  public void createDir(TPath path) throws TIoException {
    if (!toJavaFile(path).mkdirs()) {
      throw new TIoException(path, dirExists(path) ? "directory already exists" : "cannot create directory");
    }
  }

  public void deleteFile(TPath path) throws TIoException {
    if (!fileExists(path) || !toJavaFile(path).delete()) {
      throw new TIoException(path, "cannot delete file");
    }
  }

  public void deleteDirectory(TPath path) throws TIoException {
    if (!dirExists(path) || !toJavaFile(path).delete()) {
      throw new TIoException(path, "cannot delete directory");
    }
  }

  public Listing list(TPath path) throws TIoException {
    File[] children = toJavaFile(path).listFiles();
    if (children == null) {
      throw new TIoException(path, "cannot list directory");
    }
    // File.compareTo orders by abstract pathname, which ignores case on Windows but not on Unix,
    // so the listed order can differ between systems.
    Arrays.sort(children);
    List<TPath> files = new ArrayList<TPath>();
    List<TPath> dirs = new ArrayList<TPath>();
    for (File child : children) {
      (child.isDirectory() ? dirs : files).add(path.join(child.getName()));
    }
    return new Listing(files, dirs);
  }

  public InputStream createInputStream(TPath path) throws TIoException {
    try {
      return new FileInputStream(toJavaFile(path));
    } catch (IOException e) {
      throw new TIoException(path, "cannot open for reading", e);
    }
  }

  public OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException {
    try {
      return new FileOutputStream(toJavaFile(path), false);
    } catch (IOException e) {
      throw new TIoException(path, "cannot open for writing", e);
    }
  }

  public long fileLength(TPath path) {
    return toJavaFile(path).length();
  }

  public String toCanonicalPath(TPath path) {
    File file = toJavaFile(path);
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      return file.getAbsolutePath();
    }
  }

  public File toJavaFile(TPath path) {
    return new File(path.toPathString());
  }
}
