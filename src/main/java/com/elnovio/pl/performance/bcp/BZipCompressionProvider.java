/*
 * Opens a bzip2-compressed output file for a compression provider. The destination path gets ".BZ"
 * appended, and a file stream opened in overwrite mode is wrapped in a buffer, then a bzip2
 * compressor, then a guarded selector. That selector hands out writers or raw streams in the
 * configured stream character set. Failures while opening are rethrown unchecked.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.util.bcp.BCPSupport;

import gw.pl.util.ExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

public class BZipCompressionProvider extends CompressionProvider {
  public static final String BZIP_EXTENSION = ".BZ";
  public static final String OPTION = "bzip";
  /**
   * In commons-compress this block size counts in units of 100k, and 1 is the smallest allowed
   * value.
   */
  public static final int BLOCK_SIZE = 1;

  protected BZipCompressionProvider(final boolean isText,
                                    final TPath destFileName, final FileSystem fs) {
    // markDestination runs before super stores the path, so _destFile already carries the suffix
    // when the stream is opened below.
    super(isText, BZipCompressionProvider.markDestination(destFileName));
    try {
      OutputStream fileStream = fs.createOutputStream(this._destFile,
              OutputMode.OVERWRITE);
      OutputStream bufOutStream = new UnsychronizedBufferedOutputStream(
              fileStream);
      OutputStream bzOutputStream = new BZip2CompressorOutputStream(
              bufOutStream, BLOCK_SIZE);
      this._output = new GuardedOutputSelector(bzOutputStream, BCPSupport
              .getInstance().getStreamCharacterSet());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException(
              "FileNotFoundException trying to get writer for: "
                      + this._destFile.toPathString() + " due to: "
                      + ExceptionUtil.getStackTrace(e), e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("IOException trying to BZ writer for: "
              + this._destFile.toPathString() + " due to: "
              + ExceptionUtil.getStackTrace(e), e);
    }
  }

  /**
   * Only the last path element gets the suffix, so "out/data.csv" becomes "out/data.csv.BZ"; a
   * name that already ends in ".BZ" gets a second one.
   */
  public static TPath markDestination(TPath unmarkedDestination) {
    return unmarkedDestination.parent().join(
            unmarkedDestination.lastElementName() + BZIP_EXTENSION);
  }
}
