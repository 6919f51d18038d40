/*
 * Collects written characters in a fixed char array and passes them to the wrapped writer in
 * blocks, only when the array fills, on flush or on close; closing drops the wrapped writer.
 */
package com.elnovio.pl.performance.bcp;

import java.io.IOException;
import java.io.Writer;

/**
 * A buffered writer like java.io.BufferedWriter, without its locking: one instance must only be
 * used by one thread at a time.
 */
public class UnsychronizedBufferedWriter extends Writer {
  private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

  /**
   * Set to null by close, which is what ensureOpen checks.
   */
  private Writer _out;
  private final char[] _buf;
  /**
   * Number of buffered chars, from 0 to _buf.length.
   */
  private int _count;

  public UnsychronizedBufferedWriter(Writer out) {
    this(out, DEFAULT_BUFFER_SIZE);
  }

  public UnsychronizedBufferedWriter(Writer out, int size) {
    if (size <= 0) {
      throw new IllegalArgumentException("Buffer size <= 0");
    }
    _out = out;
    _buf = new char[size];
  }

  private void flushBuffer() throws IOException {
    ensureOpen();
    if (_count > 0) {
      _out.write(_buf, 0, _count);
      _count = 0;
    }
  }

  @Override
  public void write(int c) throws IOException {
    if (_count >= _buf.length) {
      flushBuffer();
    }
    _buf[_count++] = (char) c;
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    // Arrays at least as long as the buffer skip it, after a flush that keeps the order of output.
    if (len >= _buf.length) {
      flushBuffer();
      _out.write(cbuf, off, len);
      return;
    }
    // With size 8, count 6 and len 3, the buffer is flushed first and then holds 3 chars.
    if (len > _buf.length - _count) {
      flushBuffer();
    }
    System.arraycopy(cbuf, off, _buf, _count, len);
    _count += len;
  }

  @Override
  public void write(String s, int off, int len) throws IOException {
    // Copies the string in buffer-sized chunks, flushing whenever the buffer is full.
    while (len > 0) {
      if (_count >= _buf.length) {
        flushBuffer();
      }
      int n = Math.min(_buf.length - _count, len);
      s.getChars(off, off + n, _buf, _count);
      _count += n;
      off += n;
      len -= n;
    }
  }

  @Override
  public void flush() throws IOException {
    flushBuffer();
    _out.flush();
  }

  @Override
  public void close() throws IOException {
    if (_out != null) {
      try {
        flushBuffer();
        _out.flush();
      } finally {
        _out.close();
        _out = null;
      }
    }
  }

  private void ensureOpen() throws IOException {
    if (_out == null) {
      throw new IOException("Stream closed");
    }
  }
}
