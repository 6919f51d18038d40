/*
 * Widget type for display-only elements that adds nothing to the base widget.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestReadOnlyWidget extends SmokeTestWidget {
  protected SmokeTestReadOnlyWidget(Element element) {
    super(element);
  }
}
