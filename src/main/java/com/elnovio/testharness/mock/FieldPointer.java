/*
 * Pairs a referenced key with the link field that holds it, so that EntitySourceMock can index
 * beans by foreign key; equality and hash cover both parts.
 */
package com.elnovio.testharness.mock;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;

class FieldPointer {
  private Key _id;
  private IEntityPropertyInfo _field;

  FieldPointer(Key id, IEntityPropertyInfo field) {
    _id = id;
    _field = field;
  }

  public Key getId() {
    return _id;
  }

  public IEntityPropertyInfo getField() {
    return _field;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldPointer)) return false;

    FieldPointer other = (FieldPointer) o;

    if (!_field.equals(other._field)) return false;
    if (!_id.equals(other._id)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    result = _id.hashCode();
    // Combines the two hashes with multiplier 29; for example, id hash 1 and field hash 2 give 31.
    result = 29 * result + _field.hashCode();
    return result;
  }
}
