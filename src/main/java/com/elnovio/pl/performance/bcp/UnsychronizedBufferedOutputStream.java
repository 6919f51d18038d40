/*
 * Collects bytes in a 64 KiB array and passes them to the wrapped stream in blocks;
 * _buf[0.._count) holds bytes written but not yet passed on. flush and close hand these bytes on,
 * and bytes still buffered never reach the wrapped stream if neither is called.
 */
package com.elnovio.pl.performance.bcp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered output stream like java.io.BufferedOutputStream, without its locking: one instance
 * must only be used by one thread at a time.
 */
public class UnsychronizedBufferedOutputStream extends OutputStream {
  private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

  private OutputStream _out;
  private final byte[] _buf;
  private int _count;

  public UnsychronizedBufferedOutputStream(OutputStream out) {
    this(out, DEFAULT_BUFFER_SIZE);
  }

  public UnsychronizedBufferedOutputStream(OutputStream out, int size) {
    if (size <= 0) {
      throw new IllegalArgumentException("Buffer size <= 0");
    }
    _out = out;
    _buf = new byte[size];
  }

  private void flushBuffer() throws IOException {
    if (_count > 0) {
      _out.write(_buf, 0, _count);
      _count = 0;
    }
  }

  @Override
  public void write(int b) throws IOException {
    // Flushing only when the buffer is full, and before storing the byte, keeps _count at most the
    // buffer length.
    if (_count >= _buf.length) {
      flushBuffer();
    }
    _buf[_count++] = (byte) b;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // Emptying the buffer first keeps the byte order; for example, a 70 KiB write to a 64 KiB
    // buffer goes out right after the bytes already buffered.
    if (len >= _buf.length) {
      // a write larger than the buffer goes straight through
      flushBuffer();
      _out.write(b, off, len);
      return;
    }
    // A write that does not fit in the free space flushes first. A write that fits exactly fills
    // the buffer and leaves the flush to the next write.
    if (len > _buf.length - _count) {
      flushBuffer();
    }
    System.arraycopy(b, off, _buf, _count, len);
    _count += len;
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
}
