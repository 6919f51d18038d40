// Stand-in for the platform's parsed messaging configuration: the root element of its XML.
package com.elnovio.pl.system.integration.messaging.schema;

import org.w3c.dom.Element;

public class MessagingConfigNode {
  private final Element _root;

  public MessagingConfigNode(Element root) {
    _root = root;
  }

  public Element getRoot() {
    return _root;
  }
}
