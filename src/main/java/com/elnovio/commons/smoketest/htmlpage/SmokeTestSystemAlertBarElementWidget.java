/*
 * Alert bar action widget. Its display text is the non-empty text of each element with the
 * alert-bar class, the root included if it has that class, joined by single spaces.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import java.util.stream.Collectors;

import org.jsoup.nodes.Element;

public class SmokeTestSystemAlertBarElementWidget extends SmokeTestSimpleActionWidget {
  public SmokeTestSystemAlertBarElementWidget(Element element) {
    super(element);
  }

  @Override
  public String getDisplayText() {
    return getElement().select(".gw-SystemAlertBarElementWidget")
        .stream()
        .map(Element::text)
        .filter(s -> !Strings.isNullOrEmpty(s))
        .collect(Collectors.joining(" "));
  }

}
