/*
 * Tree-row expander that counts as visible only when base visibility holds and it is not disabled.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestRowTreeExpansionWidget extends SmokeTestSimpleActionWidget {
  protected SmokeTestRowTreeExpansionWidget(Element element) {
    super(element);
  }

  @Override
  public boolean isVisible() {
    return super.isVisible() && !isDisabled();
  }
}
