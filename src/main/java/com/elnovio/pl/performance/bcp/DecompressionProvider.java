/*
 * Base for extracting a compressed source file into a destination directory. It holds the source
 * path, the destination path, the file system and a file factory built on that same file system;
 * subclasses implement extractDestinationFile to return the extracted path.
 */
package com.elnovio.pl.performance.bcp;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

public abstract class DecompressionProvider {
  protected final TPath _srcFile;
  protected final TPath _dstPath;
  protected final FileSystem _fileSystem;
  protected final TFileFactory _fileFactory;

  protected DecompressionProvider(final TPath srcFile, final TPath dstPath,
                                  final FileSystem fs) {
    this._srcFile = srcFile;
    this._dstPath = dstPath;
    this._fileSystem = fs;
    this._fileFactory = new TFileFactory(fs);
  }

  public abstract TPath extractDestinationFile();
}
