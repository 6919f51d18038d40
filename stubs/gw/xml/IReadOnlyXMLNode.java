// Stand-in for the platform's read-only XML node.
package gw.xml;

import java.util.List;

public interface IReadOnlyXMLNode {
  String getElementName();

  String getAttributeValue(String name);

  String getText();

  List<? extends IReadOnlyXMLNode> getChildren();

  /** The node and all below it, in document order. */
  void each(XMLNodeVisitor<IReadOnlyXMLNode> visitor);

  /** The node as an XML document in UTF-8. */
  String asUTFString();
}
