// Stand-in for the platform's unknown-attribute exception.
package gw.plugin.management;

public class AttributeNotFoundException extends Exception {
  public AttributeNotFoundException(String attributeName) {
    super(attributeName);
  }
}
