// Stand-in for the platform's gw.pl.persistence.core.Key: the id of an entity row.
package gw.pl.persistence.core;

import gw.entity.IEntityType;

public class Key implements Comparable<Key> {
  private final IEntityType _type;
  private final long _value;

  public Key(IEntityType type, long value) {
    _type = type;
    _value = value;
  }

  public long getValue() {
    return _value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Key && ((Key) o)._value == _value && java.util.Objects.equals(((Key) o)._type, _type);
  }

  @Override
  public int hashCode() {
    return Long.hashCode(_value);
  }

  @Override
  public String toString() {
    return String.valueOf(_value);
  }

  public IEntityType getType() {
    return _type;
  }

  public IEntityType getRootType() {
    return _type.getRootType();
  }

  /** A key given to a new entity until its commit gives it a permanent one. */
  public boolean isTemporary() {
    return _value < 0;
  }

  public int compareTo(Key other) {
    return Long.compare(_value, other._value);
  }
}
