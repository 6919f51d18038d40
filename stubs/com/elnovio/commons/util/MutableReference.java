// Stand-in for the platform's com.elnovio.commons.util.MutableReference: a settable holder of one value.
package com.elnovio.commons.util;

public final class MutableReference<T> {
  private T _value;

  public MutableReference(T value) {
    _value = value;
  }

  public T get() {
    return _value;
  }

  public void set(T value) {
    _value = value;
  }
}
