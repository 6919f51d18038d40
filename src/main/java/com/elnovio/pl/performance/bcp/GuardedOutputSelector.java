package com.elnovio.pl.performance.bcp;

import gw.pl.util.ExceptionUtil;
import gw.util.StreamUtil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * The GuardedOutputSelector allows client code to use either
 * an output stream or a writer.  With an OutputStreamWriter underlying
 * the writer.  Only one underlying object will be created, so only one
 * of the two gets() may be called.  While any state that has gone 
 * unflushed will be present in the buffer, the finish() method 
 * ensures any unflushed data is present on the underlying stream.
 */
public class GuardedOutputSelector {
  private final OutputStream _baseOutputStream;
  private final String _charsetName;
  
  private GuardedOutputStream _outputStream;
  private GuardedWriter _writer;
  
  /**
   * A null charset makes getWriter() use StreamUtil's writer.
   */
  public GuardedOutputSelector(OutputStream baseOutputStream){
    this(baseOutputStream, null);
  }

  public GuardedOutputSelector(OutputStream baseOutputStream, String charsetName){
    this._baseOutputStream = baseOutputStream;
    this._charsetName = charsetName;
  }

  /**
   * Returns the same stream on repeated calls. Once a writer has been handed out, this always
   * throws.
   */
  public GuardedOutputStream getOutputStream(){
    if(_outputStream != null){
      return _outputStream;
    } else if(_writer != null){
      throw new IllegalStateException("Cannot call getOutputStream() after getWriter() has been called first");
    } else {
      _outputStream = new GuardedOutputStream(_baseOutputStream);
      return _outputStream;
    }
  }
  
  public GuardedWriter getWriter(){
    if(_writer != null){
      return _writer;
    } else if(_outputStream != null){
      throw new IllegalStateException("Cannot call getWriter() after getOutputStream() has been called first");
    } else {
      try {
        Writer osWriter; 
        if(_charsetName != null){
          osWriter = new OutputStreamWriter(_baseOutputStream, _charsetName);
        } else {
          osWriter = StreamUtil.getOutputStreamWriter(_baseOutputStream);
        }
        _writer = new GuardedWriter(osWriter);
      } catch (UnsupportedEncodingException e) {
        // Rethrows unchecked, so the return below is not reached with a null writer.
        ExceptionUtil.throwUnchecked(e);
      }
      return _writer;
    }
  }
  
  /**
   * Finishes whichever object was handed out and forgets it. After this, either getter may create
   * a fresh wrapper over the same base stream.
   */
  public void finish(){
    if(_outputStream != null){
      _outputStream.finish();
      _outputStream = null;
    } else if(_writer != null){
      _writer.finish();
      _writer = null;
    }
  }
}
