// Stand-in for the platform's gw.util.StreamUtil: stream helpers that read text as UTF-8.
package gw.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class StreamUtil {
  private StreamUtil() {
  }

  public static InputStreamReader getInputStreamReader(InputStream in) {
    return new InputStreamReader(in, StandardCharsets.UTF_8);
  }

  public static OutputStreamWriter getOutputStreamWriter(OutputStream out) {
    return new OutputStreamWriter(out, StandardCharsets.UTF_8);
  }

  public static String toString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static InputStream getStringInputStream(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  public static InputStreamReader getInputStreamReader(InputStream in, String charsetName) throws UnsupportedEncodingException {
    return new InputStreamReader(in, charsetName);
  }

  public static byte[] toBytes(CharSequence text) {
    return text.toString().getBytes(StandardCharsets.UTF_8);
  }

  /** Copies the rest of the input to the output; neither is closed. */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    in.transferTo(out);
  }

  /** Closes each one that is not null, all of them even if one fails; then throws the first failure. */
  public static void close(Closeable... closeables) throws IOException {
    IOException first = null;
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        } catch (IOException e) {
          first = first == null ? e : first;
        }
      }
    }
    if (first != null) {
      throw first;
    }
  }

  /** All the bytes the stream still holds. */
  public static byte[] getContent(InputStream in) throws IOException {
    return in.readAllBytes();
  }

  /** All the characters the reader still holds. */
  public static String getContent(java.io.Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[8192];
    for (int n; (n = reader.read(buffer)) > 0; ) {
      sb.append(buffer, 0, n);
    }
    return sb.toString();
  }
}
