/*
 * Buffers reads from a wrapped stream in a 64 KiB array, where _buf[_pos.._count) holds bytes that
 * have been read but not yet returned. fill refills the array whenever it runs empty. Closing sets
 * the wrapped stream to null, and ensureOpen then reports the stream as closed.
 */
package com.elnovio.pl.performance.bcp;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream like java.io.BufferedInputStream, without its locking: one instance must
 * only be used by one thread at a time. mark/reset are not supported.
 */
public class UnsychronizedBufferedInputStream extends InputStream {
  private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

  private InputStream _in;
  private final byte[] _buf;
  private int _pos;
  private int _count;

  public UnsychronizedBufferedInputStream(InputStream in) {
    this(in, DEFAULT_BUFFER_SIZE);
  }

  public UnsychronizedBufferedInputStream(InputStream in, int size) {
    if (size <= 0) {
      throw new IllegalArgumentException("Buffer size <= 0");
    }
    _in = in;
    _buf = new byte[size];
  }

  private boolean fill() throws IOException {
    ensureOpen();
    _pos = 0;
    // n is -1 at the end of the stream; clamping it to 0 keeps _count a valid bound, so the buffer
    // simply reads as empty.
    int n = _in.read(_buf, 0, _buf.length);
    _count = Math.max(n, 0);
    return n > 0;
  }

  @Override
  public int read() throws IOException {
    if (_pos >= _count && !fill()) {
      return -1;
    }
    // Masking turns the signed byte into 0..255, so a 0xFF byte is not mistaken for the -1
    // end-of-stream result.
    return _buf[_pos++] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    ensureOpen();
    if (len == 0) {
      return 0;
    }
    if (_pos >= _count) {
      // a read at least as large as the buffer goes straight to the underlying stream
      if (len >= _buf.length) {
        // This avoids copying the data twice; for example, with a 64 KiB buffer, a 100 KiB read on
        // an empty buffer reads straight into b.
        return _in.read(b, off, len);
      }
      if (!fill()) {
        return -1;
      }
    }
    // Returns at most what is buffered and does not fill again, so a call can return fewer bytes
    // than len before the end of the stream.
    int n = Math.min(_count - _pos, len);
    System.arraycopy(_buf, _pos, b, off, n);
    _pos += n;
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    ensureOpen();
    if (n <= 0) {
      return 0;
    }
    long avail = _count - _pos;
    if (avail > 0) {
      long skipped = Math.min(avail, n);
      // skipped is at most avail, which came from ints, so the cast keeps its value.
      _pos += (int) skipped;
      return skipped;
    }
    // skip reaches the wrapped stream only when the buffer is empty.
    return _in.skip(n);
  }

  @Override
  public int available() throws IOException {
    ensureOpen();
    return (_count - _pos) + _in.available();
  }

  @Override
  public void close() throws IOException {
    if (_in != null) {
      _in.close();
      // Nulling the field makes a second close do nothing.
      _in = null;
    }
  }

  private void ensureOpen() throws IOException {
    if (_in == null) {
      throw new IOException("Stream closed");
    }
  }
}
