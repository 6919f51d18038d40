// Stand-in for the platform's print writer that fails on a write error instead of keeping an error flag.
package com.elnovio.util.io;

import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.io.Writer;

public class CheckedPrintWriter extends PrintWriter {
  public CheckedPrintWriter(Writer out) {
    super(out);
  }

  /** Flushes, and fails if any write so far failed. */
  public void check() {
    if (checkError()) {
      throw new UncheckedIOException(new java.io.IOException("Write failed"));
    }
  }
}
