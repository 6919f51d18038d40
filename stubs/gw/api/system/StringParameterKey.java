// Stand-in for the platform's key of a text parameter, with optional length limits checked on the trimmed text.
package gw.api.system;

import java.util.Map;

public class StringParameterKey implements ParameterKey<String> {
  private final String _name;
  private final boolean _permanent;
  private Integer _minLength;
  private Integer _maxLength;

  public StringParameterKey(Map<String, ParameterKey> allKeys, String name, boolean permanent) {
    _name = name;
    _permanent = permanent;
    allKeys.put(name, this);
  }

  public StringParameterKey withMinLength(int minLength) {
    _minLength = minLength;
    return this;
  }

  public StringParameterKey withMaxLength(int maxLength) {
    _maxLength = maxLength;
    return this;
  }

  public void validate(String value) {
    int length = value.trim().length();
    if (_maxLength != null && length > _maxLength) {
      throw new IllegalArgumentException("Value " + value + " is longer than the maximum length of " + _maxLength + " for the parameter " + _name);
    }
    if (_minLength != null && length < _minLength) {
      throw new IllegalArgumentException("Value " + value + " is shorter than the minimum length of " + _minLength + " for the parameter " + _name);
    }
  }

  public String getName() {
    return _name;
  }

  public String getDefault() {
    return null;
  }

  public boolean isPermanent() {
    return _permanent;
  }

  public boolean isSemiPermanent() {
    return false;
  }
}
