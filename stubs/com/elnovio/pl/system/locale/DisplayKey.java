// Stand-in for the platform's key of a localized message; the key itself is the text here.
package com.elnovio.pl.system.locale;

public class DisplayKey {
  private final String _key;

  public DisplayKey(String key) {
    _key = key;
  }

  public String getKey() {
    return _key;
  }

  @Override
  public String toString() {
    return _key;
  }

  /** The key (the tag of the display key). */
  public String getTag() {
    return _key;
  }
}
