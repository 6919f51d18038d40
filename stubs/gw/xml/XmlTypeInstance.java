// Stand-in for the platform's instance of an XML schema type: the element that holds it.
package gw.xml;

public class XmlTypeInstance {
  private final XmlElement _element;

  public XmlTypeInstance(XmlElement element) {
    _element = element;
  }

  public XmlElement getElement() {
    return _element;
  }
}
