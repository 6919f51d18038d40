// Stand-in for the platform's XML node: an element of a DOM document.
package gw.xml.parser2;

import gw.xml.IReadOnlyXMLNode;
import gw.xml.XMLNodeVisitor;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PLXMLNode implements IReadOnlyXMLNode {
  private final Element _element;

  public PLXMLNode(Element element) {
    _element = element;
  }

  public Element getElement() {
    return _element;
  }

  public String getElementName() {
    return _element.getTagName();
  }

  public String getAttributeValue(String name) {
    return _element.hasAttribute(name) ? _element.getAttribute(name) : null;
  }

  public String getText() {
    return _element.getTextContent();
  }

  public List<PLXMLNode> getChildren() {
    List<PLXMLNode> children = new ArrayList<PLXMLNode>();
    for (Node n = _element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        children.add(new PLXMLNode((Element) n));
      }
    }
    return children;
  }

  public void each(XMLNodeVisitor<IReadOnlyXMLNode> visitor) {
    visitor.visit(this);
    for (PLXMLNode child : getChildren()) {
      child.each(visitor);
    }
  }

  public String asUTFString() {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      StringWriter out = new StringWriter();
      transformer.transform(new DOMSource(_element), new StreamResult(out));
      return out.toString();
    } catch (TransformerException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toString() {
    return asUTFString();
  }

  private java.util.Map<String, Class<? extends PLXMLNode>> _nodeMap = java.util.Collections.emptyMap();

  void setNodeMap(java.util.Map<String, Class<? extends PLXMLNode>> nodeMap) {
    _nodeMap = nodeMap;
  }

  /** The child elements that the parser's map reads as nodes of the class (or a subclass). */
  public List<PLXMLNode> getChildList(Class<? extends PLXMLNode> nodeClass) {
    List<PLXMLNode> children = new ArrayList<PLXMLNode>();
    for (Node n = _element.getFirstChild(); n != null; n = n.getNextSibling()) {
      Class<? extends PLXMLNode> mapped = n instanceof Element ? _nodeMap.get(((Element) n).getTagName()) : null;
      if (mapped != null && nodeClass.isAssignableFrom(mapped)) {
        try {
          PLXMLNode child = mapped.getConstructor(Element.class).newInstance(n);
          child.setNodeMap(_nodeMap);
          children.add(child);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot make a " + mapped.getName(), e);
        }
      }
    }
    return children;
  }
}
