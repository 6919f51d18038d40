// Stand-in for the platform's management bean attribute value.
package gw.plugin.management;

public class Attribute {
  private final String _name;
  private final Object _value;

  public Attribute(String name, Object value) {
    _name = name;
    _value = value;
  }

  @Override
  public String toString() {
    return _name + "=" + _value;
  }
}
