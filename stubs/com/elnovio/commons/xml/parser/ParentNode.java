// Stand-in for the platform's interface of config objects that take the objects of their child elements.
package com.elnovio.commons.xml.parser;

public interface ParentNode {
  void addChild(Object child);
}
