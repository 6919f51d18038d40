// Replacement for the cotta file library: hands an opened input stream to a reader and closes it afterwards.
package net.sf.cotta.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class InputManager {
  private final InputStream _stream;
  private BufferedReader _reader;

  public InputManager(InputStream stream) {
    _stream = stream;
  }

  public BufferedReader bufferedReader() {
    if (_reader == null) {
      _reader = new BufferedReader(new InputStreamReader(_stream, StandardCharsets.UTF_8));
    }
    return _reader;
  }

  /** Runs the processor on the stream, then closes the stream whether or not the processor failed. */
  public void open(InputProcessor processor) throws IOException {
    try {
      processor.process(this);
    } finally {
      _stream.close();
    }
  }
}
