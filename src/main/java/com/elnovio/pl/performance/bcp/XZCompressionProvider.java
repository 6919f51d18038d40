package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.bcp.BCPSupport;

import gw.pl.util.ExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * Compression provider that writes XZ (LZMA2) compressed files.
 */
public class XZCompressionProvider extends CompressionProvider {
  public static final String XZ_EXTENSION = ".xz";
  public static final int XZ_TEXT_PRESET = 0;                 // 0 = faster but less compression
  public static final int XZ_BINARY_PRESET = 6;               // 6 is default,  9 maximum compression;
  public static final String OPTION = "xz";

  /**
   * Static, so the first provider that parses a preset fixes it for every later instance in this
   * JVM.
   */
  private static AtomicBoolean _processedCommandLineArgs = new AtomicBoolean(false);
  /**
   * -1 means no override has been parsed yet.
   */
  private static int _presetOverride = -1; // the override of the compression settings (not -1 if set)

  /**
   * Creates the compression provider
   *
   * @param isText Whether the data will be text. Used to help choose the compression level.
   * @param destFileName the name of the dest file
   * @param fs the file system used to create the output stream
   * @param type the option selected on the command line. If it is longer than "xz", the text following "xz" and
   *             one separator character is used as the compression preset, clamped to the range 0 to 9.
   */
  protected XZCompressionProvider(boolean isText, TPath destFileName, FileSystem fs, String type) {
    super(isText, markDestination(destFileName));

    try {
      final OutputStream fileStream = fs.createOutputStream(_destFile, OutputMode.OVERWRITE);
      int preset = XZ_BINARY_PRESET;

      // the value after 'xz' specifies the preset value
      if (type.length() > OPTION.length()) {
        preset = processCommandLineArguments(type);
      } else if (isText) {
        preset = XZ_TEXT_PRESET;
      }
      final LZMA2Options options = new LZMA2Options(preset);
      // File output is buffered before it reaches the XZ encoder.
      final UnsychronizedBufferedOutputStream bufOutStream = new UnsychronizedBufferedOutputStream(fileStream);
      XZOutputStream xzOutputStream = new XZOutputStream(bufOutStream, options);
      _output = new GuardedOutputSelector(xzOutputStream, BCPSupport.getInstance().getStreamCharacterSet());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException("FileNotFoundException trying to get XZ writer for: " + _destFile.toPathString() + " due to: " + ExceptionUtil.getStackTrace(e), e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("IOException trying to get XZ writer for: " + _destFile.toPathString() + " due to: " + ExceptionUtil.getStackTrace(e), e);
    }
  }

  /**
   * Process the command line option, reading the compression preset that follows 'xz'.
   * The preset is only parsed once; later calls return the stored value.
   *
   * @return the compression level to use
   */
  private static int processCommandLineArguments(final String type) {
    // getAndSet lets only the first caller parse the value. Another thread racing it may still
    // read -1 before parsing finishes.
    if (!_processedCommandLineArgs.getAndSet(true)) {
      // A non-numeric suffix throws NumberFormatException here.
      _presetOverride = Integer.parseInt(type.substring(OPTION.length() + 1));
      // The result is clamped to the valid LZMA2 preset range, so "xz:12" gives 9 and "xz:-1"
      // gives 0.
      if (_presetOverride < XZ_TEXT_PRESET) {
        _presetOverride = XZ_TEXT_PRESET;
      } else if (_presetOverride > 9) {
        _presetOverride = 9;
      }
      PLLoggerCategory.DATAGEN.info("XZCompressionProvider: " +
              "LZMA2Options compression level set to {}", _presetOverride);
    }

    return _presetOverride;
  }

  /**
   * Modify the name of the destination file to indicate that we are using XZ.
   *
   * @param unmarkedDestination the path without the XZ extension
   * @return the path with the '.xz' extension appended
   */
  public static TPath markDestination(TPath unmarkedDestination) {
    // For example "data.csv" becomes "data.csv.xz" in the same directory.
    return unmarkedDestination.parent().join(unmarkedDestination.lastElementName() + XZ_EXTENSION);
  }
}
