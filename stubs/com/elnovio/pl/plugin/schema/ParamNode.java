// Stand-in for the platform's param element of config.xml: its name and value, and the comment written before it.
package com.elnovio.pl.plugin.schema;

import gw.xml.parser2.PLXMLNode;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ParamNode extends PLXMLNode {
  public ParamNode(Element element) {
    super(element);
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public String getValue() {
    return getAttributeValue("value");
  }

  /** The text of the XML comment just before the element (blank text between them aside), or null. */
  public String getComment() {
    Node n = getElement().getPreviousSibling();
    while (n instanceof Text && n.getTextContent().trim().isEmpty()) {
      n = n.getPreviousSibling();
    }
    return n instanceof Comment ? ((Comment) n).getData().trim() : null;
  }
}
