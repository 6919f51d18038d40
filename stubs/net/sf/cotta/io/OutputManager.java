// Replacement for the cotta file library: hands an opened output stream to a writer and closes it afterwards.
package net.sf.cotta.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class OutputManager {
  private final OutputStream _stream;
  private Writer _writer;

  public OutputManager(OutputStream stream) {
    _stream = stream;
  }

  public Writer writer() {
    if (_writer == null) {
      _writer = new BufferedWriter(new OutputStreamWriter(_stream, StandardCharsets.UTF_8));
    }
    return _writer;
  }

  /** Runs the processor on the stream, then flushes the writer and closes the stream. */
  public void open(OutputProcessor processor) throws IOException {
    try {
      processor.process(this);
      if (_writer != null) {
        _writer.flush();
      }
    } finally {
      _stream.close();
    }
  }
}
