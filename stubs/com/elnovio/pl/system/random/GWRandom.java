// Stand-in for the platform's GWRandom: a java.util.Random with helpers for ranges and strings.
package com.elnovio.pl.system.random;

import java.util.Random;

public class GWRandom extends Random {
  public final Numbers NUM = new Numbers();
  public final Strings STRING = new Strings();

  /** Random numbers in ranges. */
  public class Numbers {
    /** A long from min (inclusive) to max (exclusive); min when the range is empty. */
    public long nextLong(long min, long max) {
      return max <= min ? min : min + (long) (GWRandom.this.nextDouble() * (max - min));
    }

    /** An int from min (inclusive) to max (exclusive); min when the range is empty. */
    public int nextInt(int min, int max) {
      return max <= min ? min : min + GWRandom.this.nextInt(max - min);
    }
  }

  /** Random strings. */
  public class Strings {
    public String nextAlphaNumericStringOfLength(int length) {
      String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
      StringBuilder sb = new StringBuilder(length);
      for (int i = 0; i < length; i++) {
        sb.append(chars.charAt(GWRandom.this.nextInt(chars.length())));
      }
      return sb.toString();
    }

    public String nextAlphabeticStringOfLength(int length) {
      StringBuilder sb = new StringBuilder(length);
      for (int i = 0; i < length; i++) {
        int letter = GWRandom.this.nextInt(52);
        sb.append((char) (letter < 26 ? 'a' + letter : 'A' + letter - 26));
      }
      return sb.toString();
    }
  }
}
