// Stand-in for the platform's typekey classes: one code of a typelist, equal to the typekey of the same class and code.
// A TC_ constant is the typekey itself and also hands itself out (get()), as both forms of the constants are used.
package com.elnovio.commons.entity.type2;

import gw.entity.TypeKey;

import java.util.function.Supplier;

public abstract class StandInTypeKey<K extends StandInTypeKey<K>> implements TypeKey, Supplier<K>, Comparable<K> {
  private final String _code;

  protected StandInTypeKey(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }

  @SuppressWarnings("unchecked")
  public K get() {
    return (K) this;
  }

  public String getDisplayName() {
    return _code;
  }

  public String getUnlocalizedName() {
    return _code;
  }

  /** Typekeys sort in the order of their typelist. */
  public int compareTo(K other) {
    java.util.List<?> keys = getIntrinsicType().getTypeKeys(true);
    return Integer.compare(keys.indexOf(this), keys.indexOf(other));
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((StandInTypeKey<?>) o)._code.equals(_code);
  }

  @Override
  public int hashCode() {
    return _code.hashCode();
  }

  @Override
  public String toString() {
    return _code;
  }
}
