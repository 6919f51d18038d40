/*
 * Decompresses an .xz file into a destination directory with the XZ library, streaming through
 * buffered input and output streams. The destination directory is created first if missing, and
 * the output file, named after the source without its .xz suffix, is overwritten. Every failure
 * surfaces as a RuntimeException naming the path involved.
 */
package com.elnovio.pl.performance.bcp;

import gw.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.lang.StringUtils;
import org.tukaani.xz.XZInputStream;

public class XZDecompressionProvider extends DecompressionProvider {

  protected XZDecompressionProvider(TPath srcFile, TPath dstDir, FileSystem fs) {
    super(srcFile, dstDir, fs);
  }

  @Override
  public TPath extractDestinationFile() {
    // A missing source fails here, before the destination directory or any output file is created.
    if (_fileSystem.fileExists(_srcFile)) {
      // removeEnd strips the suffix only when present: claim.csv.xz gives claim.csv, while a name
      // without .xz is kept unchanged.
      final TPath pathToDstFile = _dstPath.join(StringUtils.removeEnd(_srcFile.lastElementName(), ".xz"));
      try {
        new TDirectory(_fileFactory, _dstPath).ensureExists();
      } catch (TIoException e) {
        throw new RuntimeException("TIoException while attempting to create the destination path: " + _dstPath.toPathString(), e);
      }
      // Resources close in reverse order of opening, so the buffered output stream is closed
      // before the file stream beneath it.
      try (
              final InputStream fileStream = _fileSystem.createInputStream(_srcFile);
              final UnsychronizedBufferedInputStream bufStream = new UnsychronizedBufferedInputStream(fileStream);
              final XZInputStream decompressionStream = new XZInputStream(bufStream);
              final OutputStream fileOutStream = _fileSystem.createOutputStream(pathToDstFile, OutputMode.OVERWRITE);
              final UnsychronizedBufferedOutputStream bufOutStream = new UnsychronizedBufferedOutputStream(fileOutStream);
      ) {
        StreamUtil.copy(decompressionStream, bufOutStream);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        throw new RuntimeException("FileNotFoundException while attempting to decompress: " + _srcFile.toPathString(), e);
      } catch (TIoException e) {
        e.printStackTrace();
        throw new RuntimeException("TIoException while attempting to decompress: " + _srcFile.toPathString(), e);
      } catch (IOException e) {
        throw new RuntimeException("IOException while attempting to decompress: " + _srcFile.toPathString(), e);
      }

      return pathToDstFile;
    } else {
      throw new RuntimeException("XZDecompressionProvider couldn't find " + _srcFile.toPathString() + " in the given filesystem.");
    }
  }
}
