/*
 * Treats a menu button as a selectable range whose options are its direct submenu items. An
 * option's value is its element id, its label is the text of its inner action without
 * minimized-view children, and the active one carries gw-active. Selecting fires the inner
 * action's click event; deselecting does nothing.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestMenuContainerActionWidget extends SmokeTestRangeWidgetBase {

  protected SmokeTestMenuContainerActionWidget(Element element) {
    super(element);
  }

  @Override
  protected Optional<Element> getMenuElement() {
    return Optional.of(getElement());
  }

  @Override
  protected Optional<Element> findClickable() {
    return Optional.ofNullable(getInner(getElement()).select(".gw-action--inner").first());
  }

  @Override
  protected Elements options() {
    // The child combinators keep items of nested submenus out of this menu's options.
    return getElement().select("> .gw-subMenu > .gw-MenuItemWidget");
  }

  @Override
  protected String getOptionValue(Element option) {
    // the value is just the element ID
    return option.id();
  }

  @Override
  protected String getOptionLabel(Element option) {
    return getInner(option)
        .select("> :not(.gw-minimized-view)")
        .text();
  }

  @Override
  protected boolean isSelected(Element option) {
    return option.hasClass("gw-active");
  }

  @Override
  protected void setSelected(Element option, SmokeTestPage page, boolean selected) {
    if (selected) {
      // Takes the option's first direct inner action element as the event source.
      new SmokeTestEventSpec(this, getInner(option).first(), "data-gw-click")
          .execute(page, Optional.empty());
    }
  }

  private Elements getInner(Element element) {
    return element.select("> .gw-action--inner");
  }
}
