// Stand-in for the platform's com.elnovio.commons.util.TruncatedString: text shown cut to a maximum length.
package com.elnovio.commons.util;

public final class TruncatedString implements Comparable<TruncatedString> {
  private final String _value;
  private final String _shown;

  public TruncatedString(String value, int maxLength) {
    _value = value == null ? "" : value;
    _shown = _value.length() <= maxLength ? _value : _value.substring(0, maxLength) + "...";
  }

  @Override
  public int compareTo(TruncatedString o) {
    return _value.compareTo(o._value);
  }

  @Override
  public String toString() {
    return _shown;
  }
}
