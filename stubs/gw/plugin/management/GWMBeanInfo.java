// Stand-in for the platform's description of a management bean.
package gw.plugin.management;

import java.util.List;

public class GWMBeanInfo {
  private final String _name;

  public GWMBeanInfo(String name, String description, List<AttributeInfo> attributes) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
