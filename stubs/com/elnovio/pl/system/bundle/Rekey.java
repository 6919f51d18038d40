// Stand-in for the platform's change of an entity's key from its old to its new value.
package com.elnovio.pl.system.bundle;

import gw.pl.persistence.core.Key;

public class Rekey {
  private final Key _oldKey;
  private final Key _newKey;

  public Rekey(Key oldKey, Key newKey) {
    _oldKey = oldKey;
    _newKey = newKey;
  }

  public Key getOldKey() {
    return _oldKey;
  }

  public Key getNewKey() {
    return _newKey;
  }

  public Rekey[] toArray() {
    return new Rekey[]{this};
  }
}
