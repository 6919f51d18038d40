/*
 * Supplies the "none" output option. The constructor opens the destination in overwrite mode and
 * wraps the stream in a GuardedOutputSelector with BCPSupport's stream character set, then stores
 * it in the inherited _output.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.util.bcp.BCPSupport;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

/**
 * The 'none' compression provider.  For producing .out files
 * without any compression.
 */
public class NullCompressionProvider extends CompressionProvider {
  public static final String OPTION = "none";

  protected NullCompressionProvider(boolean isText, TPath destFile, final FileSystem fs) {
    super(isText, destFile);

    try {
      // A failure to open the stream is rethrown unchecked with the destination path.
      _output = new GuardedOutputSelector(fs.createOutputStream(destFile, OutputMode.OVERWRITE), BCPSupport.getInstance().getStreamCharacterSet());
    } catch (TIoException e) {
      throw new RuntimeException("TIoException trying to get writer for: " + _destFile.toPathString(), e);
    }
  }
}
