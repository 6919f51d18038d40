/*
 * Text area widget whose text extraction appends each text node's whole text unchanged, keeping
 * whitespace and ignoring the strip flag.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

public class SmokeTestTextAreaValueWidget extends SmokeTestSimpleValueWidget {
  public SmokeTestTextAreaValueWidget(Element element) {
    super(element);
  }

  @Override
  protected void handleTextNode(StringBuilder builder, TextNode textNode, boolean stripLeadingWhiteSpace) {
    builder.append(textNode.getWholeText());
  }
}
