/*
 * Currency value widget that is visible only when its element has text and the inherited check
 * passes.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestSumValueWidget extends SmokeTestCurrencyValueWidget {
  public SmokeTestSumValueWidget(Element element) {
    super(element);
  }

  @Override
  public boolean isVisible() {
    return getElement().hasText() && super.isVisible();
  }
}
