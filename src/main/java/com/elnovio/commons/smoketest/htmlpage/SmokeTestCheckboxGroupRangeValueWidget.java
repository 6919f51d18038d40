/*
 * Wraps a checkbox-group range value element and inherits all of its behavior from
 * SmokeTestBooleanInputRangeValueWidget.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestCheckboxGroupRangeValueWidget extends SmokeTestBooleanInputRangeValueWidget {

  public SmokeTestCheckboxGroupRangeValueWidget(Element element) {
    super(element);
  }

}
