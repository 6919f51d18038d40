/*
 * Buffers chars from a wrapped reader in a 64K-char array, _buf[_pos.._count), and splits lines
 * itself. When readLine ends a line at \r, it sets _skipLF. Whichever read or readLine call comes
 * next then drops a following \n, even if that \n only arrives with the next fill, so \r\n counts
 * as one terminator across buffer boundaries.
 */
package com.elnovio.pl.performance.bcp;

import java.io.IOException;
import java.io.Reader;

/**
 * A buffered reader like java.io.BufferedReader, without its locking: one instance must only be
 * used by one thread at a time. readLine ends a line at \n, \r or \r\n, as BufferedReader does.
 */
public class UnsychronizedBufferedReader extends Reader {
  private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

  private Reader _in;
  private final char[] _buf;
  private int _pos;
  private int _count;
  /**
   * True right after readLine has consumed a \r as a line end; only the next char is checked for
   * \n.
   */
  private boolean _skipLF;

  public UnsychronizedBufferedReader(Reader in) {
    this(in, DEFAULT_BUFFER_SIZE);
  }

  public UnsychronizedBufferedReader(Reader in, int size) {
    if (size <= 0) {
      throw new IllegalArgumentException("Buffer size <= 0");
    }
    _in = in;
    _buf = new char[size];
  }

  private boolean fill() throws IOException {
    ensureOpen();
    _pos = 0;
    int n = _in.read(_buf, 0, _buf.length);
    // The end of the stream gives -1; clamping it to 0 keeps _count a valid bound.
    _count = Math.max(n, 0);
    return n > 0;
  }

  @Override
  public int read() throws IOException {
    while (true) {
      if (_pos >= _count && !fill()) {
        return -1;
      }
      char c = _buf[_pos++];
      if (_skipLF) {
        _skipLF = false;
        // This \n completes a \r\n terminator that readLine already ended the line at, so it is
        // dropped and the loop reads on, refilling if needed.
        if (c == '\n') {
          continue;
        }
      }
      return c;
    }
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    ensureOpen();
    if (len == 0) {
      return 0;
    }
    if (_skipLF) {
      if (_pos >= _count && !fill()) {
        return -1;
      }
      _skipLF = false;
      // _skipLF is cleared after a single look, whether or not the char is \n.
      if (_buf[_pos] == '\n') {
        _pos++;
      }
    }
    if (_pos >= _count && !fill()) {
      return -1;
    }
    // Returns only buffered chars, so one call can return fewer than len.
    int n = Math.min(_count - _pos, len);
    System.arraycopy(_buf, _pos, cbuf, off, n);
    _pos += n;
    return n;
  }

  /**
   * Returns the next line without its terminator, or null at the end of the stream.
   */
  public String readLine() throws IOException {
    StringBuilder sb = null;
    while (true) {
      if (_pos >= _count && !fill()) {
        // At the end of the stream, a last line with no terminator is still returned ("abc" then
        // EOF gives "abc"); only when nothing remains is the result null.
        return sb == null ? null : sb.toString();
      }
      if (_skipLF) {
        _skipLF = false;
        // The fill check above guarantees that _pos < _count here.
        if (_buf[_pos] == '\n') {
          _pos++;
          continue;
        }
      }
      int start = _pos;
      while (_pos < _count) {
        char c = _buf[_pos];
        if (c == '\n' || c == '\r') {
          String part = new String(_buf, start, _pos - start);
          _pos++;
          // For example, "a\r\nb" gives "a", then the \n is skipped, then "b" is returned.
          _skipLF = c == '\r';
          return sb == null ? part : sb.append(part).toString();
        }
        _pos++;
      }
      if (sb == null) {
        sb = new StringBuilder();
      }
      // No terminator was found in this buffer, so the chunk is kept and the loop refills; a line
      // can therefore span many fills.
      sb.append(_buf, start, _pos - start);
    }
  }

  @Override
  public boolean ready() throws IOException {
    ensureOpen();
    return _pos < _count || _in.ready();
  }

  @Override
  public void close() throws IOException {
    if (_in != null) {
      _in.close();
      _in = null;
    }
  }

  private void ensureOpen() throws IOException {
    if (_in == null) {
      throw new IOException("Stream closed");
    }
  }
}
