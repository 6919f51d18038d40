// Stand-in for the platform's pair of an int and a string.
package com.elnovio.pl.system;

public class IntStringPair {
  private final int _int;
  private final String _string;

  public IntStringPair(int i, String s) {
    _int = i;
    _string = s;
  }

  public int getInt() {
    return _int;
  }

  public String getString() {
    return _string;
  }
}
