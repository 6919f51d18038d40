package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Widget clicked through its first descendant that carries the action attribute.
 */
public class SmokeTestSimpleActionWidget extends SmokeTestWidget implements ISmokeTestActionWidget {

  protected SmokeTestSimpleActionWidget(Element element) {
    super(element);
  }

  @Override
  public void click(SmokeTestPage page) {
    // It is an error for the widget to have no element with the action attribute.
    Element clickable = findClickable().orElseThrow(() -> new IllegalArgumentException(
            "Could not find anything to click in " + getElement()
    ));
    executeClickable(clickable, page, Optional.empty());
  }

  @Override
  public boolean isDisabled() {
    Optional<Element> clickable = findClickable();
    // An absent clickable returns early, so get() below is only reached when one is present.
    return !clickable.isPresent()
        // the widget itself is disabled, so it cannot be clickable
        || "true".equals(getElement().attr("aria-disabled"))
        // the clickable element is disabled
        || "true".equals(clickable.get().attr("aria-disabled"));
  }

  @Override
  public boolean hasMenu(SmokeTestPage page) {
    return getMenuElement().isPresent();
  }

  @Override
  void executeWidgetEvent(SmokeTestPage page, SmokeTestEventSpec eventSpec) {
    // A toggleSubMenu event opens the menu locally instead of passing through the generic
    // handling.
    if (eventSpec.getEventType().equals("toggleSubMenu")) {
      openMenu(page);
    } else {
      super.executeWidgetEvent(page, eventSpec);
    }
  }

  @Override
  public void openMenu(SmokeTestPage page) {
    getMenuElement().ifPresent(menu -> {
      // The attribute is removed before rendering, so deferred children are rendered only once per
      // menu.
      if (menu.hasAttr("data-gw-submenu-ondemand")) {
        menu.removeAttr("data-gw-submenu-ondemand");
        page.renderDeferredChildren(menu.id());
      }
    });
  }

  /**
   * Returns the element that contains a menu, if this widget has one.
   * By default, {@link #hasMenu(SmokeTestPage)} and {@link #openMenu(SmokeTestPage)} look
   * for a deferred children element with this widget's ID.
   *
   * @return the menu element if there is one.
   */
  protected Optional<Element> getMenuElement() {
    // By default the widget element itself is the menu, so hasMenu is always true unless a
    // subclass overrides this.
    return Optional.of(getElement());
  }

  protected Optional<Element> findClickable() {
    final Elements allClickables = getElement().select("[" + actionAttribute() + "]");

    return Optional.ofNullable(allClickables.first());
  }

  protected void executeClickable(Element clickable, SmokeTestPage page, Optional<Runnable> pendingAction) {
    new SmokeTestEventSpec(this, clickable, actionAttribute()).execute(page, pendingAction);
  }

  protected String actionAttribute() {
    return "data-gw-click";
  }
}
