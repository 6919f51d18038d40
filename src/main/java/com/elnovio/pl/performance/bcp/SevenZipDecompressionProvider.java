/*
 * Extracts a .7z archive by running the 7-Zip command line tool through cmd on Windows or bash
 * elsewhere, then returns the path the extracted file is expected to have.
 */
package com.elnovio.pl.performance.bcp;

import gw.pl.util.PlatformUtil;

import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.lang.StringUtils;

/**
 * Decompression Provider that uses 7-Zip
 */
public class SevenZipDecompressionProvider extends DecompressionProvider {
  private final CommandLineExecutor _executor;
  private static final boolean _isWindows = PlatformUtil.isWindows();
  public static final String SEVEN_ZIP = _isWindows ? "7z" : "7za";

  public SevenZipDecompressionProvider(TPath zipFileName, TPath destFileName, FileSystem fs) {
    super(zipFileName, destFileName, fs);

    if (_isWindows) {
      final String command = SEVEN_ZIP + " e -y " + zipFileName.toPathString();
      _executor = new CmdCommandExecutor(command, destFileName.toPathString());
    } else {
      // Unlike the Windows branch, the archive is first copied into the destination and 7-Zip is
      // then given only its file name.
      final String command = "cp " + zipFileName.toPathString() + " " + destFileName.toPathString() + "; " +
              SEVEN_ZIP + " e -y " + zipFileName.lastElementName();
      _executor = new BashCommandExecutor(command, destFileName.toPathString());
    }
  }

  /**
   * Extracts the destination file.
   *
   * @return the path to the destination file
   */
  @Override
  public TPath extractDestinationFile() {
    _executor.executeCommand().finish();
    // The returned path is the destination joined with the archive name minus .7z, so data.csv.7z
    // gives data.csv; whether that file was actually produced is not checked.
    return _dstPath.join(StringUtils.removeEnd(_srcFile.lastElementName(), SevenZipCompressionProvider.SEVENZIP_EXTENSION));
  }
}
