// Stand-in for the platform's gw.pl.util.StreamGobbler: a thread that drains a stream line by line.
package gw.pl.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {
  private final InputStream _is;

  public StreamGobbler(InputStream is) {
    super("StreamGobbler");
    setDaemon(true);
    _is = is;
  }

  @Override
  public void run() {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(_is))) {
      String line;
      while ((line = reader.readLine()) != null) {
        handleLine(line);
      }
    } catch (IOException e) {
      // the process went away; what was read so far is kept
    }
  }

  protected void handleLine(String line) {
  }

  /** The whole stream as text in the platform's default encoding; the stream is closed. */
  public static String convertInputStreamToString(InputStream is) throws IOException {
    try (InputStream in = is) {
      return new String(in.readAllBytes());
    }
  }

  /** Appends every line, each followed by a newline, to the given builder. */
  public static class StringBuilderStreamGobbler extends StreamGobbler {
    private final StringBuilder _buffer;

    public StringBuilderStreamGobbler(InputStream is, StringBuilder buffer) {
      super(is);
      _buffer = buffer;
    }

    @Override
    protected void handleLine(String line) {
      synchronized (_buffer) {
        _buffer.append(line).append('\n');
      }
    }
  }
}
