// Stand-in for the platform's name and type name of a template symbol.
package gw.api.webservice.templateTools.validation;

public class NameTypePair {
  private final String _name;
  private final String _type;

  public NameTypePair(String name, String type) {
    _name = name;
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public String getType() {
    return _type;
  }
}
