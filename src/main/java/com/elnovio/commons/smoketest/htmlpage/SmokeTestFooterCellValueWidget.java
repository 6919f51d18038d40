package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Represents footer cell in a list view. It is only visible when it contains text.
 */
public class SmokeTestFooterCellValueWidget extends SmokeTestSimpleValueWidget {

  public SmokeTestFooterCellValueWidget(Element element) {
    super(element);
  }

  @Override
  public boolean isVisible() {
    // A footer cell with only whitespace or no text is reported as hidden even when the base check
    // says visible.
    return super.isVisible() && getElement().hasText();
  }
}
