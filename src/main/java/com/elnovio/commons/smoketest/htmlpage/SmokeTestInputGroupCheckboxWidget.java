package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

/**
 * Represents a single checkbox widget with special handling for toggling, where checking or
 * unchecking the widget expands or collapses the enclosing input group.
 */
public class SmokeTestInputGroupCheckboxWidget extends SmokeTestSingleCheckBoxWidget {

  private static final String TOGGLED_ATTRIBUTE = "data-gw-client-toggle";
  private static final String COLLAPSED_CLASS = "gw-InputGroup--collapsed";

  public SmokeTestInputGroupCheckboxWidget(Element element) {
    super(element);
  }

  @Override
  void executeWidgetEvent(SmokeTestPage page, SmokeTestEventSpec eventSpec) {
    // The toggle event is handled on the client side here and never sent to the server; other
    // events keep the base behaviour.
    if (eventSpec.getEventType().equals("gwInputGroup.toggle")) {
      enclosingElementWithClass("gw-InputGroupWidget")
          .ifPresent(inputGroup -> toggleInputGroup(page, inputGroup));

    } else {
      super.executeWidgetEvent(page, eventSpec);
    }
  }

  private void toggleInputGroup(SmokeTestPage page, Element inputGroup) {
    // The checkbox is read after the click changed it, so checked means expanding and unchecked
    // means collapsing.
    if (isChecked()) {
      // to determine if we need to hide or show the page before changing anything, we look to see
      // if there's an attribute which would indicate if we've already toggled it off
      if (inputGroup.hasAttr(TOGGLED_ATTRIBUTE)) {
        inputGroup.removeClass(COLLAPSED_CLASS);
      } else {
        // not toggled on the client, so refresh the page
        page.refresh(null);
      }
    } else {
      // mark the group as toggled on the client and collapse it
      inputGroup.attr(TOGGLED_ATTRIBUTE, "true");
      inputGroup.addClass(COLLAPSED_CLASS);
    }
  }

  @Override
  public String getValue() {
    // Unchecked reads as the empty string, not "false".
    return isChecked() ? "true" : "";
  }
}
