/*
 * Unsaved-work menu item. Clicks go to the element itself when its ID ends in "discard", and
 * otherwise to its inner action element. An unsavedWork event becomes a page parameter plus an
 * event named after the target ID and the first argument present.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;
import java.util.Set;

import org.jsoup.nodes.Element;

public class SmokeTestTabBarUnsavedWorkItem extends SmokeTestSimpleActionWidget {
  /**
   * ImmutableSet keeps insertion order, so go is checked before goGroup, then discard.
   */
  private static final Set<String> ARG_NAMES = ImmutableSet.of("go", "goGroup", "discard");

  protected SmokeTestTabBarUnsavedWorkItem(Element element) {
    super(element);
  }

  @Override
  protected Optional<Element> findClickable() {
    return Optional.ofNullable(
        getElement().id().endsWith("discard") ? getElement() :
            getElement().select(".gw-action--inner").first());
  }

  @Override
  void executeWidgetEvent(SmokeTestPage page, SmokeTestEventSpec eventSpec) {
    if (eventSpec.getEventType().equals("unsavedWork")) {
      for (String argName : ARG_NAMES) {
        if (eventSpec.arg(argName).isPresent()) {
          page.setEventParam("unsavedWork", eventSpec.arg(argName).get());
          // For target "tab1" with a go argument this fires "tab1_go"; the break stops any later
          // names from firing.
          page.fireEvent(eventSpec.targetId() + "_" + argName, null);
          break;
        }
      }
    } else {
      super.executeWidgetEvent(page, eventSpec);
    }
  }

}
