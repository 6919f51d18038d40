/*
 * Copies a source file unchanged into the destination directory under the same file name and
 * returns the new path. This stands in for decompression when the data is not compressed. The
 * constructor only passes its arguments to DecompressionProvider, and extractDestinationFile reads
 * the inherited _fileSystem, _fileFactory, _srcFile and _dstPath fields.
 */
package com.elnovio.pl.performance.bcp;

import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.IOException;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

/**
 * The 'none' decompression provider.  Copies the source file to the destination
 * directory without any decompression.
 */
public class NullDecompressionProvider extends DecompressionProvider {

  protected NullDecompressionProvider(final TPath srcFile, final TPath dstPath, final FileSystem fs) {
    super(srcFile, dstPath, fs);
  }

  @Override
  public TPath extractDestinationFile() {
    // A missing source file raises a RuntimeException that names the path.
    if (_fileSystem.fileExists(_srcFile)) {
      TFile srcFile = new TFile(_fileFactory, _srcFile);

      // E.g. source /in/data.out and destination /tmp give /tmp/data.out.
      TPath dstFilePath = _dstPath.join(_srcFile.lastElementName());
      TFile dstFile = new TFile(_fileFactory, dstFilePath);
      try {
        // ensureExists creates the destination file first, and the copy then overwrites its
        // contents.
        dstFile.ensureExists();
      } catch (TIoException e) {
        throw new RuntimeException("Couldn't ensure destination file exists: " + dstFile.toPath().toPathString(), e);
      }
      try {

        // Both branches copy through unsynchronized buffered streams and close them after the
        // copy; an IOException is rethrown unchecked with both paths.
        if (_fileSystem instanceof PhysicalFileSystem) {
          UnsychronizedBufferedInputStream srcStream = new UnsychronizedBufferedInputStream(_fileSystem.createInputStream(_srcFile));
          UnsychronizedBufferedOutputStream dstStream = new UnsychronizedBufferedOutputStream(_fileSystem.createOutputStream(dstFilePath, OutputMode.OVERWRITE));
          StreamUtil.copy(srcStream, dstStream);
          StreamUtil.close(new Closeable[]{srcStream, dstStream});
        } else {
          UnsychronizedBufferedInputStream srcStream = new UnsychronizedBufferedInputStream(_fileSystem.createInputStream(_srcFile));
          UnsychronizedBufferedOutputStream dstStream = new UnsychronizedBufferedOutputStream(_fileSystem.createOutputStream(dstFilePath, OutputMode.OVERWRITE));
          StreamUtil.copy(srcStream, dstStream);
          StreamUtil.close(new Closeable[]{srcStream, dstStream});
        }
      } catch (IOException e) {
        throw new RuntimeException("Couldn't copy file: " + srcFile.toPath().toPathString() + " to: " + dstFile.toPath().toPathString(), e);
      }

      return dstFile.toPath();
    } else {
      throw new RuntimeException("NullDecompressionProvider couldn't find "  + _srcFile.toPathString() + " in the given filesystem.");
    }
  }
}
