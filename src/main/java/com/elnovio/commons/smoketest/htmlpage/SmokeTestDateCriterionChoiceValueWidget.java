/*
 * Wraps a date criterion choice element whose value can be neither read nor set: both getValue and
 * setValue throw the exception built by notSupported().
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestDateCriterionChoiceValueWidget extends SmokeTestValueWidgetBase {

  public SmokeTestDateCriterionChoiceValueWidget(Element element) {
    super(element);
  }

  @Override
  public String getValue() {
    throw notSupported();
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    throw notSupported();
  }

}
