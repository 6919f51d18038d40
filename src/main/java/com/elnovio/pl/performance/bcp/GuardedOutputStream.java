package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.ExceptionUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * The GuardedOutputStream is a UnsychronizedBufferedOutputStream,
 * except that it does not allow the flush() or close() methods to 
 * be called.  A finish() call has been added, to ensure that any
 * unflushed data in the buffer is present on the underlying stream.
 */
public class GuardedOutputStream extends UnsychronizedBufferedOutputStream {
  private AtomicBoolean _isFinished = new AtomicBoolean(false);

  public GuardedOutputStream(OutputStream out){
    // Uses a 64 KiB buffer by default.
    super(out, 64 * 1024);
  }
  
  public GuardedOutputStream(OutputStream out, int size){
    super(out, size);
  }

  @Override
  public void flush() throws IOException {
    // Direct flush and close are forbidden, so the base stream is released only through finish().
    throw new RuntimeException("Cannot flush directly.");
  }

  @Override
  public void close() throws IOException {
    throw new RuntimeException("Cannot close directly.");
  }

  /**
   * Ensure any unflushed data in the buffer is present on the underlying stream
   */
  public void finish() {
    // getAndSet makes finish run once. Later calls, including concurrent ones, do nothing.
    if(!_isFinished.getAndSet(true)){
      String error = "";
      IOException lastError = null;

      try {
        super.flush();
      } catch (IOException e) {
        e.printStackTrace();
        String errorMsg = "Error in flush during finish of GuardedOutputStream: " + ExceptionUtil.getStackTrace(e);
        PLLoggerCategory.DATAGEN.info(errorMsg);
        error = e.getMessage() + " due to: " + ExceptionUtil.getStackTrace(e);
        lastError = e;
      }

      // Close is tried even when flush failed, so the base stream is still closed.
      try {
        super.close();
      } catch (IOException e) {
        e.printStackTrace();
        String errorMsg = "Error in close during finish of GuardedOutputStream: " + ExceptionUtil.getStackTrace(e);
        PLLoggerCategory.DATAGEN.info(errorMsg);
        error += e.getMessage() + " due to: " + ExceptionUtil.getStackTrace(e);
        lastError = e;
      }
      
      // Both failures are put into one message, and the close exception, when present, becomes the
      // cause.
      if(!StringUtils.isEmpty(error)){
        throw new RuntimeException(error, lastError);
      }
    }
  }
}
