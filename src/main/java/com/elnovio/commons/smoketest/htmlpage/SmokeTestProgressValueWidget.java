/*
 * Reads a progress widget as the percentage held in its data attribute and rejects value writes. A
 * click fires the event named by the element's action attribute, with no parameters.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestProgressValueWidget extends SmokeTestValueWidgetBase {
  public SmokeTestProgressValueWidget(Element element) {
    super(element);
  }

  @Override
  public String getValue() {
    return getElement().attr("data-gw-percent");
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    throw new UnsupportedOperationException("Cannot set the value of a progress widget");
  }

  @Override
  public void click(SmokeTestPage page) {
    page.fireEvent(getElement().attr("data-gw-action"), null);
  }
}
