// Stand-in for the platform's key of an entity at a given version.
package com.elnovio.pl.system.entity;

import gw.pl.persistence.core.Key;

public class VersionedKey {
  private final Key _id;
  private final int _version;

  public VersionedKey(Key id, int version) {
    _id = id;
    _version = version;
  }

  public Key getId() {
    return _id;
  }

  public int getVersion() {
    return _version;
  }

  @Override
  public String toString() {
    return _id + "@" + _version;
  }
}
