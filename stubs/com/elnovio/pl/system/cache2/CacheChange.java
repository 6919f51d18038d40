// Stand-in for the platform's change of one cached bean.
package com.elnovio.pl.system.cache2;

import gw.pl.persistence.core.Key;

public class CacheChange {
  private final Key _key;

  public CacheChange(Key key) {
    _key = key;
  }

  public Key getKey() {
    return _key;
  }

  public String toString() {
    return "CacheChange " + _key;
  }
}
