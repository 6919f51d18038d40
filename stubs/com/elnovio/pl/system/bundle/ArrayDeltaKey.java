// Stand-in for the platform's key of the changes to an entity's array: the key of the owning entity.
package com.elnovio.pl.system.bundle;

import gw.pl.persistence.core.Key;

public class ArrayDeltaKey {
  private final Key _key;

  private ArrayDeltaKey(Key key) {
    _key = key;
  }

  public static ArrayDeltaKey createKey(Key key) {
    return new ArrayDeltaKey(key);
  }

  public Key getKey() {
    return _key;
  }
}
