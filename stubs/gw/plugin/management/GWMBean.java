// Stand-in for the platform's management bean interface.
package gw.plugin.management;

public interface GWMBean {
  String getBeanName();

  Object getAttribute(String attributeName) throws AttributeNotFoundException;

  void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException;
}
