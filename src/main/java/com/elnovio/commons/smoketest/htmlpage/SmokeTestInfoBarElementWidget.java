/*
 * Reads an info bar entry's display text by joining the text of every .gw-label descendant with
 * single spaces, skipping labels whose text is empty.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import java.util.stream.Collectors;

import org.jsoup.nodes.Element;

public class SmokeTestInfoBarElementWidget extends SmokeTestSimpleActionWidget {

  public SmokeTestInfoBarElementWidget(Element element) {
    super(element);
  }

  @Override
  public String getDisplayText() {
    return getElement().select(".gw-label")
        .stream()
        .map(Element::text)
        .filter(s -> !Strings.isNullOrEmpty(s))
        .collect(Collectors.joining(" "));
  }
}
