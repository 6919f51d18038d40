// Stand-in for the platform's XML element of its XML type system.
package gw.xml;

import gw.util.StreamUtil;
import gw.xml.parser2.PLXMLParser;

public class XmlElement {
  private final IReadOnlyXMLNode _node;

  public XmlElement(IReadOnlyXMLNode node) {
    _node = node;
  }

  public static XmlElement parse(String xml) {
    return new XmlElement(new PLXMLParser(new SimpleXMLNodeFactory()).parseInputStream(StreamUtil.getStringInputStream(xml), "string"));
  }

  public IReadOnlyXMLNode getNode() {
    return _node;
  }

  public String asUTFString() {
    return _node.asUTFString();
  }

  @Override
  public String toString() {
    return asUTFString();
  }
}
