// Stand-in for the platform's message to a user: a display key and its arguments; equal when both are equal.
package com.elnovio.pl.system.locale;

import java.util.Arrays;

public class UserMessage {
  private final DisplayKey _key;
  private final Object[] _args;

  public UserMessage(DisplayKey key, Object[] args) {
    _key = key;
    _args = args == null ? new Object[0] : args;
  }

  public DisplayKey getKey() {
    return _key;
  }

  public Object[] getArgs() {
    return _args;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UserMessage && ((UserMessage) o)._key.getKey().equals(_key.getKey())
        && Arrays.equals(((UserMessage) o)._args, _args);
  }

  @Override
  public int hashCode() {
    return _key.getKey().hashCode();
  }

  @Override
  public String toString() {
    return _key + Arrays.toString(_args);
  }
}
