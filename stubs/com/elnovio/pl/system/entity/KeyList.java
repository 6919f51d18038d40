// Stand-in for the platform's list of keys of entities of one type.
package com.elnovio.pl.system.entity;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

public class KeyList extends ArrayList<Key> {
  private final IEntityType _type;

  public KeyList(IEntityType type) {
    _type = type;
  }

  public KeyList(IEntityType type, List keys) {
    _type = type;
    for (Object key : keys) {
      add((Key) key);
    }
  }

  public IEntityType getType() {
    return _type;
  }

  public Key getKey(int index) {
    return get(index);
  }
}
