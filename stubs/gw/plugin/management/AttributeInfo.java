// Stand-in for the platform's description of a management bean attribute.
package gw.plugin.management;

public class AttributeInfo {
  private final String _name;

  public AttributeInfo(String name, String description, Class type, boolean readable, boolean writable) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
