package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.PlatformUtil;

import net.sf.cotta.TPath;

/**
 * This class implements compression to the 7-Zip format by using the 7-Zip command line executable.
 */
public class SevenZipCompressionProvider extends CompressionProvider {
  public static final String SEVENZIP_EXTENSION = ".7z";
  /**
   * PPMd at model order 4 is used for text data, while binary data gets LZMA2 defaults.
   */
  public static final String SEVENZIP_TEXT_FLAGS = "-m0=PPMd -mo=4";         // PPMd text compression plugin, order 4
  public static final String SEVENZIP_BINARY_FLAGS = "-m0=LZMA2";            // use LZMA2 default
  public static final String OPTION = "sevenzip";
  private final String _command;
  private boolean _finished = false;
  private static final boolean _isWindows = PlatformUtil.isWindows();

  private final ProcessHandle _processHandle;

  /**
   * Constructor. Looks for the 7-Zip executable on the system path.
   *
   * @param isText - true if data being compressed is text, false if binary
   * @param uncompressedFilePath - name of the uncompressed file
   */
  public SevenZipCompressionProvider(boolean isText, TPath uncompressedFilePath) {
    // The destination always gets a ".7z" suffix, so "data.csv" becomes "data.csv.7z" in the same
    // directory.
    super(isText, markDestination(uncompressedFilePath));

    String flags = isText ? SEVENZIP_TEXT_FLAGS : SEVENZIP_BINARY_FLAGS;

    // "-si" makes 7-Zip read the data from standard input and store it under the given name, and
    // "-y" answers yes to any prompts.
    _command = SevenZipDecompressionProvider.SEVEN_ZIP + " a -y " + flags + " " + _destFile.toPathString() +
            " -si" + uncompressedFilePath.lastElementName();

    if (_isWindows) {
      _processHandle = new CmdCommandExecutor(_command, null).executeCommand();
    } else {
      _processHandle = new BashCommandExecutor(_command, null).executeCommand();
    }

    // Data written to this provider is piped into the 7-Zip process's standard input.
    _output = new GuardedOutputSelector(_processHandle.getProcess().getOutputStream());
  }

  /**
   * Changes a filename to indicate that it is a 7z file.
   *
   * @param unmarkedDestination the path without the 7z extension
   * @return the path with the 7z extension appended
   */
  public static TPath markDestination(TPath unmarkedDestination) {
    return unmarkedDestination.parent().join(unmarkedDestination.lastElementName() + SEVENZIP_EXTENSION);
  }

  /**
   * Finishes writing any trailing data to the compressed stream.
   */
  @Override
  protected void internalFinish() {
    // A second call does not throw. It only logs a stack trace to show where the repeated call
    // came from.
    if (!_finished) {
      try {
        _processHandle.finish();
        // Outside Windows the archive is made readable and writable by everyone.
        if (!_isWindows) {
          String chmod = "chmod ugo=rw " + _destFile.toPathString();
          new BashCommandExecutor(chmod, null).executeCommand().finish();
        }
      } finally {
        // Set in finally, so a failed finish is still not retried.
        _finished = true;
      }
    } else {
      try {
        throw new RuntimeException("Calling finish twice is not allowed.");
      } catch(RuntimeException e) {
        PLLoggerCategory.DATAGEN.info("Tried to call finish twice on zip: " + _destFile.toPathString() +
                " stack: " + ExceptionUtil.getStackTrace(e));
      }
    }
  }

  /**
   * Retrieve the command passed to a shell interpreter (e.g 'cmd' or 'bash').
   *
   * @return the command as a string
   */
  public String getCommand() {
    return _command;
  }
}
