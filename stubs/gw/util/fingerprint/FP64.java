// Replacement for the platform's 64-bit fingerprint: a Rabin fingerprint (CRC-64, ECMA-182 polynomial) over bytes.
package gw.util.fingerprint;

import java.nio.charset.StandardCharsets;

public class FP64 {
  private static final long POLY = 0xC96C5795D7870F42L;
  private static final long[] TABLE = new long[256];

  static {
    for (int i = 0; i < 256; i++) {
      long crc = i;
      for (int k = 0; k < 8; k++) {
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
      }
      TABLE[i] = crc;
    }
  }

  private long _value = -1L;

  public FP64() {
  }

  public FP64(String s) {
    extend(s);
  }

  public FP64 extend(byte[] bytes, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      extend(bytes[i]);
    }
    return this;
  }

  public FP64 extend(byte b) {
    _value = TABLE[(int) (_value ^ b) & 0xff] ^ (_value >>> 8);
    return this;
  }

  public FP64 extend(String s) {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    return extend(bytes, 0, bytes.length);
  }

  public long getRawFingerprint() {
    return ~_value;
  }

  public String toHexString() {
    return String.format("%016x", getRawFingerprint());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FP64 && ((FP64) o)._value == _value;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(_value);
  }

  @Override
  public String toString() {
    return toHexString();
  }
}
