/*
 * Unsaved-work tab menu container that ignores clicks and takes its options from the group
 * elements directly under its direct sub-menu child.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestTabBarUnsavedWorkWidget extends SmokeTestMenuContainerActionWidget {

  protected SmokeTestTabBarUnsavedWorkWidget(Element element) {
    super(element);
  }

  @Override
  public void click(SmokeTestPage page) {
  }

  @Override
  protected Elements options() {
    return getElement().select("> .gw-subMenu > .gw-TabBarUnsavedWorkWidget-group");
  }
}
