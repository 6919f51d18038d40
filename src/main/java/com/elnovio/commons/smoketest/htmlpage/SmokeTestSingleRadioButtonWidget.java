/*
 * Radio button widget: a click always checks it, and checking clears all other same-named inputs
 * in the document. A group-update event refreshes the target or does nothing, according to its
 * onChangeMethod argument.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestSingleRadioButtonWidget extends SmokeTestSimpleBooleanWidget {

  public SmokeTestSingleRadioButtonWidget(Element element) {
    super(element, "radio");
  }

  @Override
  protected boolean newValueAfterClick() {
    return true;
  }

  @Override
  protected void afterValueSetToTrue(Element input) {
    String inputSelectQuery = "input[name=\"" + input.attr("name") + "\"]";
    Elements inputGroup = input.ownerDocument().select(inputSelectQuery);
    // select also matches the element itself, so this takes this input out of the group and only
    // the others lose checked.
    inputGroup.remove(input.select(inputSelectQuery).first());
    inputGroup.removeAttr("checked");
  }

  @Override
  void executeWidgetEvent(SmokeTestPage page, SmokeTestEventSpec eventSpec) {
    if (eventSpec.getEventType().equals("gwRadioButtonGroup.updateRadioGroup")) {
      eventSpec.arg("onChangeMethod").ifPresent(onChangeMethod -> {
        switch (onChangeMethod) {
          case "refresh":
            page.refresh(eventSpec.targetId());
            break;
          case "noOp":
            break;
          // Unknown onChangeMethod values and a missing argument are ignored.
          default:
        }
      });
    } else {
      super.executeWidgetEvent(page, eventSpec);
    }
  }
}
