// Stand-in for the platform's parsed value of a configuration parameter; the key checks the text.
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.StringParameterKey;

public class ParamValue<T> {
  private final T _value;

  private ParamValue(T value) {
    _value = value;
  }

  public static ParamValue<String> fromString(String text, StringParameterKey key) {
    key.validate(text);
    return new ParamValue<String>(text);
  }

  public T getValue() {
    return _value;
  }
}
