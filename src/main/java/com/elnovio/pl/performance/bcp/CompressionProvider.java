/*
 * Common base for compression writers: a destination file plus a guarded output that subclasses
 * open and that hands out writers or streams. finish closes that output and then runs the subclass
 * hook, once only and under the instance lock; later calls do nothing.
 */
package com.elnovio.pl.performance.bcp;

import net.sf.cotta.TPath;

public abstract class CompressionProvider {
  protected final boolean _isText;
  protected final TPath _destFile;
  protected GuardedOutputSelector _output;
  private boolean _doneFinish = false;

  protected CompressionProvider(final boolean isText, final TPath destFile) {
    this._isText = isText;
    this._destFile = destFile;
  }

  public String getDestFileName() {
    return this._destFile.lastElementName();
  }

  public final synchronized void finish() {
    if (!this._doneFinish) {
      this._doneFinish = true;
      this.internalCloseOutput();
      this.internalFinish();
    }
  }

  protected void internalCloseOutput() {
    this._output.finish();
    // After this, getWriter and getOutputStream throw NullPointerException because _output is
    // null.
    this._output = null;
  }

  protected void internalFinish() {
    // No Op
  }

  public GuardedWriter getWriter() {
    return this._output.getWriter();
  }

  public GuardedOutputStream getOutputStream() {
    return this._output.getOutputStream();
  }
}
