package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;

import org.jsoup.nodes.Element;

/**
 * Represents a link widget that is usually hidden.
 */
public class SmokeTestHiddenLinkWidget extends SmokeTestSimpleActionWidget {

  public SmokeTestHiddenLinkWidget(Element element) {
    super(element);
  }

  @Override
  protected Optional<Element> findClickable() {
    // if this widget exists then we can always click it, even if it is not currently visible
    return Optional.of(getElement());
  }

  @Override
  protected String actionAttribute() {
    return "data-gw-key";
  }
}
