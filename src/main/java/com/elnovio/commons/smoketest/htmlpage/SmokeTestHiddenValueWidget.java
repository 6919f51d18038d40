package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Represents the value widget that is hidden and shall be not skipped in smoke testing
 */
public class SmokeTestHiddenValueWidget extends SmokeTestSimpleValueWidget {

  public SmokeTestHiddenValueWidget(Element element) {
    super(element);
  }

  @Override
  public boolean isVisible() {
    return true;
  }
}
