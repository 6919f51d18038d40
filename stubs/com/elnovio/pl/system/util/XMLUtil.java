// Stand-in for the platform's XML helpers: sorting a document puts the child elements of each element in the order
// of their names and text, so equal documents compare equal.
package com.elnovio.pl.system.util;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtil {
  public static void sortXmlDocument(InputStream in, Writer out) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    sort(root);
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()), new StreamResult(out));
  }

  private static void sort(Element element) {
    List<Element> children = new ArrayList<Element>();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        children.add((Element) node);
      }
    }
    children.sort(Comparator.comparing(Element::getTagName).thenComparing(Element::getTextContent));
    for (Element child : children) {
      element.appendChild(child);
      sort(child);
    }
  }
}
