// Stand-in for the platform's XML element node, read through the JDK's DOM parser.
package gw.xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLNode implements IReadOnlyXMLNode {
  private final Element _element;
  private final Map<String, String> _attributes = new LinkedHashMap<String, String>();
  private final List<XMLNode> _children = new ArrayList<XMLNode>();

  protected XMLNode(Element element) {
    _element = element;
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr) attributes.item(i);
      if (!attr.getName().startsWith("xmlns")) {
        _attributes.put(attr.getName(), attr.getValue());
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        _children.add(new XMLNode((Element) child));
      }
    }
  }

  /** A new element with the given name, without attributes or children. */
  public XMLNode(String elementName) {
    this(newDocument().createElement(elementName));
  }

  private static org.w3c.dom.Document newDocument() {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static XMLNode parse(InputStream in) {
    return new XMLNode(parseElement(in));
  }

  protected static Element parseElement(InputStream in) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(in).getDocumentElement();
    } catch (Exception e) {
      throw new IllegalArgumentException("cannot parse XML: " + e.getMessage(), e);
    }
  }

  public QName getQName() {
    String local = _element.getLocalName() != null ? _element.getLocalName() : _element.getTagName();
    return new QName(_element.getNamespaceURI() == null ? "" : _element.getNamespaceURI(), local);
  }

  public String getElementName() {
    return getQName().getLocalPart();
  }

  /** The child elements; a child added to the list is appended to this element. */
  public List<XMLNode> getChildren() {
    return new java.util.AbstractList<XMLNode>() {
      public XMLNode get(int index) {
        return _children.get(index);
      }

      public int size() {
        return _children.size();
      }

      public void add(int index, XMLNode child) {
        if (index != _children.size()) {
          throw new UnsupportedOperationException("children are added at the end");
        }
        _element.appendChild(_element.getOwnerDocument().adoptNode(child._element));
        _children.add(child);
      }
    };
  }

  public String getAttributeValue(String name) {
    return _attributes.get(name);
  }

  public Map<String, String> getAttributes() {
    return Collections.unmodifiableMap(_attributes);
  }

  public Map<String, String> getAttributesInternal() {
    return _attributes;
  }

  /** The text directly inside the element, trimmed. */
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (Node child = _element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(child.getNodeValue());
      }
    }
    return text.toString().trim();
  }

  /** Replaces the text directly inside the element. */
  public void setText(String text) {
    for (Node child = _element.getFirstChild(); child != null; ) {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        _element.removeChild(child);
      }
      child = next;
    }
    _element.appendChild(_element.getOwnerDocument().createTextNode(text));
  }

  /** This node first, then its descendants in document order. */
  public void each(XMLNodeVisitor<IReadOnlyXMLNode> visitor) {
    visitor.visit(this);
    for (XMLNode child : _children) {
      child.each(visitor);
    }
  }

  public String asUTFString() {
    return serialize(false);
  }

  public String asFormattedUTFString() {
    return serialize(true);
  }

  private String serialize(boolean indent) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
      StringWriter out = new StringWriter();
      transformer.transform(new DOMSource(_element), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return asUTFString();
  }
}
