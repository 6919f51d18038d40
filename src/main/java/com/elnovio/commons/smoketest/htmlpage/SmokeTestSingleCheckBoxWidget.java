/*
 * Checkbox widget on the first checkbox input, where a click flips the current checked state.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestSingleCheckBoxWidget extends SmokeTestSimpleBooleanWidget {

  public SmokeTestSingleCheckBoxWidget(Element element) {
    super(element, "checkbox");
  }

  @Override
  protected boolean newValueAfterClick() {
    return !isChecked();
  }
}
