/*
 * Radio-group form of the boolean-input range widget that allows one selected value per call.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

class SmokeTestRangeRadioValueWidget extends SmokeTestBooleanInputRangeValueWidget {
  protected SmokeTestRangeRadioValueWidget(Element element) {
    super(element);
  }

  @Override
  public void setSelectedValues(SmokeTestPage page, String... values) {
    // Zero or several values throw before any option is touched.
    if (values.length != 1) {
      throw new RuntimeException("RangeRadioValueWidget supports only single value selection");
    }
    super.setSelectedValues(page, values);
  }
}
