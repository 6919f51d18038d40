// Replacement for the cotta file library: the store that paths are resolved in (on disk or in memory).
package net.sf.cotta.system;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;

public interface FileSystem {
  boolean fileExists(TPath path);

  boolean dirExists(TPath path);

  /** Creates an empty file; the parent directory must exist and the file must not. */
  void createFile(TPath path) throws TIoException;

  /** Creates the directory and any missing parents; fails if it exists already. */
  void createDir(TPath path) throws TIoException;

  void deleteFile(TPath path) throws TIoException;

  /** Deletes an empty directory. */
  void deleteDirectory(TPath path) throws TIoException;

  /** The files and subdirectories directly inside a directory, each sorted by name. */
  Listing list(TPath path) throws TIoException;

  InputStream createInputStream(TPath path) throws TIoException;

  /** The parent directory must exist. */
  OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException;

  long fileLength(TPath path);

  String toCanonicalPath(TPath path);

  File toJavaFile(TPath path);

  final class Listing {
    private final List<TPath> _files;
    private final List<TPath> _dirs;

    public Listing(List<TPath> files, List<TPath> dirs) {
      _files = Collections.unmodifiableList(files);
      _dirs = Collections.unmodifiableList(dirs);
    }

    public List<TPath> files() {
      return _files;
    }

    public List<TPath> dirs() {
      return _dirs;
    }
  }
}
