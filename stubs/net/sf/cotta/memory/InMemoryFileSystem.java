// Replacement for the cotta file library: a file system held in memory, for tests; relative paths start at its root.
package net.sf.cotta.memory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

public class InMemoryFileSystem implements FileSystem {
  private static final TPath ROOT = TPath.parse("/");

  private final Set<TPath> _dirs = new TreeSet<TPath>(InMemoryFileSystem::compare);
  private final Map<TPath, byte[]> _files = new TreeMap<TPath, byte[]>(InMemoryFileSystem::compare);

  public InMemoryFileSystem() {
    _dirs.add(ROOT);
  }

  private static int compare(TPath a, TPath b) {
    return a.toPathString().compareTo(b.toPathString());
  }

  private static TPath key(TPath path) {
    return ROOT.join(path);
  }

  public synchronized boolean fileExists(TPath path) {
    return _files.containsKey(key(path));
  }

  public synchronized boolean dirExists(TPath path) {
    return _dirs.contains(key(path));
  }

  public synchronized void createFile(TPath path) throws TIoException {
    TPath k = key(path);
    if (_files.containsKey(k) || _dirs.contains(k)) {
      throw new TIoException(path, "file already exists");
    }
    if (!_dirs.contains(k.parent())) {
      throw new TIoException(path, "parent directory does not exist");
    }
    _files.put(k, new byte[0]);
  }

  public synchronized void createDir(TPath path) throws TIoException {
    TPath k = key(path);
    if (_dirs.contains(k)) {
      throw new TIoException(path, "directory already exists");
    }
    for (TPath p = k; !_dirs.contains(p); p = p.parent()) {
      if (_files.containsKey(p)) {
        throw new TIoException(path, "a file is in the way");
      }
    }
    for (TPath p = k; !_dirs.contains(p); p = p.parent()) {
      _dirs.add(p);
    }
  }

  public synchronized void deleteFile(TPath path) throws TIoException {
    if (_files.remove(key(path)) == null) {
      throw new TIoException(path, "file does not exist");
    }
  }

  public synchronized void deleteDirectory(TPath path) throws TIoException {
    TPath k = key(path);
    if (!_dirs.contains(k) || k.equals(ROOT)) {
      throw new TIoException(path, "cannot delete directory");
    }
    Listing listing = list(path);
    if (!listing.files().isEmpty() || !listing.dirs().isEmpty()) {
      throw new TIoException(path, "directory is not empty");
    }
    _dirs.remove(k);
  }

  public synchronized Listing list(TPath path) throws TIoException {
    TPath k = key(path);
    if (!_dirs.contains(k)) {
      throw new TIoException(path, "directory does not exist");
    }
    List<TPath> files = new ArrayList<TPath>();
    List<TPath> dirs = new ArrayList<TPath>();
    for (TPath f : _files.keySet()) {
      if (f.isChildOf(k)) {
        files.add(path.join(f.lastElementName()));
      }
    }
    for (TPath d : _dirs) {
      if (d.isChildOf(k)) {
        dirs.add(path.join(d.lastElementName()));
      }
    }
    return new Listing(files, dirs);
  }

  public synchronized InputStream createInputStream(TPath path) throws TIoException {
    byte[] content = _files.get(key(path));
    if (content == null) {
      throw new TIoException(path, "file does not exist");
    }
    return new ByteArrayInputStream(content);
  }

  /** The content is stored when the stream is flushed or closed. */
  public synchronized OutputStream createOutputStream(final TPath path, OutputMode mode) throws TIoException {
    final TPath k = key(path);
    if (_dirs.contains(k) || !_dirs.contains(k.parent())) {
      throw new TIoException(path, "cannot open for writing");
    }
    // Opening empties any existing file at once, so a reader sees empty content until the first
    // flush. java.io.FileOutputStream without append also truncates on open, but it writes bytes
    // through rather than holding them until flush. The mode argument is not read.
    _files.put(k, new byte[0]);
    return new ByteArrayOutputStream() {
      @Override
      public void flush() {
        synchronized (InMemoryFileSystem.this) {
          _files.put(k, toByteArray());
        }
      }

      @Override
      public void close() {
        flush();
      }
    };
  }

  public synchronized long fileLength(TPath path) {
    byte[] content = _files.get(key(path));
    return content == null ? 0L : content.length;
  }

  public String toCanonicalPath(TPath path) {
    return key(path).toPathString();
  }

  /** Files in memory have no java.io.File. */
  public File toJavaFile(TPath path) {
    throw new UnsupportedOperationException("No java.io.File for the in-memory path " + path);
  }
}
