/*
 * Decompresses a bzip2 source file into a destination directory and returns the path of the
 * extracted file. The output name is the source name with a trailing ".BZ" removed, which reverses
 * BZipCompressionProvider's naming. The source is read through a buffer and a bzip2 decompressor,
 * then copied into a buffered overwrite-mode output, and both ends are closed. A missing source or
 * an I/O failure surfaces as an unchecked exception.
 */
package com.elnovio.pl.performance.bcp;

import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.lang.StringUtils;

public class BZipDecompressionProvider extends DecompressionProvider {
  protected BZipDecompressionProvider(final TPath srcFile, final TPath dstDir,
                                      final FileSystem fs) {
    super(srcFile, dstDir, fs);
  }

  @Override
  public TPath extractDestinationFile() {
    if (this._fileSystem.fileExists(this._srcFile)) {
      // Strip off any .BZ extension that might be lying around
      TPath pathToDstFile = this._dstPath.join(StringUtils.removeEnd(
              this._srcFile.lastElementName(), BZipCompressionProvider
                      .BZIP_EXTENSION));

      try {
        // The destination directory must exist before the output file can be opened inside it.
        new TDirectory(this._fileFactory, this._dstPath).ensureExists();

        InputStream fileStream = this._fileSystem
                .createInputStream(this._srcFile);
        InputStream bufStream = new UnsychronizedBufferedInputStream(fileStream);
        InputStream decompressionStream = new BZip2CompressorInputStream(
                bufStream);
        OutputStream fileOutStream = this._fileSystem.createOutputStream(
                pathToDstFile, OutputMode.OVERWRITE);
        OutputStream bufOutStream = new UnsychronizedBufferedOutputStream(
                fileOutStream);
        StreamUtil.copy(decompressionStream, bufOutStream);
        // Closing the buffered output flushes its last bytes to the file, so the returned path is
        // complete only after this step.
        StreamUtil.close(new Closeable[]{decompressionStream, bufOutStream});
        return pathToDstFile;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        throw new RuntimeException(
                "FileNotFoundException while attempting to decompress: "
                        + this._srcFile.toPathString(), e);
      } catch (TIoException e) {
        e.printStackTrace();
        throw new RuntimeException(
                "TIoException while attempting to decompress: "
                        + this._srcFile.toPathString(), e);
      } catch (IOException e) {
        throw new RuntimeException(
                "IOException while attempting to decompress: "
                        + this._srcFile.toPathString(), e);
      }
    } else {
      // The source is checked up front, so the caller gets a message that names the missing path.
      throw new RuntimeException("BZipDecompressionProvider couldn't find "
              + this._srcFile.toPathString() + " in the given filesystem.");
    }
  }

}
