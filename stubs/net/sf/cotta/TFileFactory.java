// Replacement for the cotta file library: makes TFile and TDirectory handles on one file system.
package net.sf.cotta;

import java.io.File;

import net.sf.cotta.memory.InMemoryFileSystem;
import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

public class TFileFactory {
  private final FileSystem _fileSystem;

  /** A factory on the disk. */
  public TFileFactory() {
    this(PhysicalFileSystem.instance);
  }

  public TFileFactory(FileSystem fileSystem) {
    _fileSystem = fileSystem;
  }

  public static TFileFactory physical() {
    return new TFileFactory(PhysicalFileSystem.instance);
  }

  /** A factory on a new, empty file system in memory. */
  public static TFileFactory inMemory() {
    return new TFileFactory(new InMemoryFileSystem());
  }

  public static TFile file(File file) {
    return physical().file(file.getPath());
  }

  public static TFile physicalFile(File file) {
    return file(file);
  }

  public static TDirectory dir(File dir) {
    return physical().dir(dir.getPath());
  }

  public static TDirectory directoryFromJavaFile(File dir) {
    return dir(dir);
  }

  public FileSystem fileSystem() {
    return _fileSystem;
  }

  public TFile file(String path) {
    return file(TPath.parse(path));
  }

  public TFile file(TPath path) {
    return new TFile(this, path);
  }

  public TDirectory dir(String path) {
    return dir(TPath.parse(path));
  }

  public TDirectory dir(TPath path) {
    return new TDirectory(this, path);
  }

  public FileSystem getFileSystem() {
    return _fileSystem;
  }
}
