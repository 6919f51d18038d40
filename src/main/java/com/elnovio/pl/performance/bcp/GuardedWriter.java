package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * The GuardedWriter is a UnsychronizedBufferedWriter, except that
 * it does not allow the flush() or close() methods to be called.
 * A finish() call has been added, to ensure that any unflushed
 * data in the buffer is present on the underlying writer.
 */
public class GuardedWriter extends UnsychronizedBufferedWriter {
  private AtomicBoolean _isFinished = new AtomicBoolean(false);
  
  public GuardedWriter(Writer out) {
    super(out);
  }
  
  @Override
  public void flush() throws IOException {
    // Forbidden so that flushing and closing happen only through finish().
    throw new RuntimeException("Cannot flush directly.");
  }

  @Override
  public void close() throws IOException {
    throw new RuntimeException("Cannot close directly.");
  }
  
  /**
   * Ensure any unflushed data in the buffer is present on the underlying writer
   */
  public void finish(){
    // Runs only once, so a second finish cannot flush or close a closed writer.
    if(!_isFinished.getAndSet(true)){
      String error = "";
      IOException lastError = null;

      try {
        super.flush();
      } catch (IOException e) {
        e.printStackTrace();
        String errorMsg = "Error in flush during finish of GuardedWriter: " + ExceptionUtil.getStackTrace(e);
        PLLoggerCategory.DATAGEN.info(errorMsg);
        error = e.getMessage() + " due to: " + ExceptionUtil.getStackTrace(e);
        lastError = e;
      }

      // Attempted regardless of flush failure so the underlying writer is released.
      try {
        super.close();
      } catch (IOException e) {
        e.printStackTrace();
        String errorMsg = "Error in close during finish of GuardedWriter: " + ExceptionUtil.getStackTrace(e);
        PLLoggerCategory.DATAGEN.info(errorMsg);
        error += e.getMessage() + " due to: " + ExceptionUtil.getStackTrace(e);
        lastError = e;
      }

      // Raised after both steps so that a flush error does not skip close.
      if(!StringUtils.isEmpty(error)){
        throw new RuntimeException(error, lastError);
      }
    }
  }
}
