// Stand-in for the platform's factory of plain XML nodes, which the parser builds its tree with.
package gw.xml;

import gw.xml.parser2.PLXMLNode;

import org.w3c.dom.Element;

public class SimpleXMLNodeFactory {
  public PLXMLNode createNode(Element element) {
    return new PLXMLNode(element);
  }
}
