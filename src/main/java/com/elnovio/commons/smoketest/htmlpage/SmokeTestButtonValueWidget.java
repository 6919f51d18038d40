/*
 * Menu-container button whose value is the text of the gw-label directly inside its direct
 * gw-action--inner child. With no match, the value is an empty string.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestButtonValueWidget extends SmokeTestMenuContainerActionWidget {

    protected SmokeTestButtonValueWidget(Element element) {
        super(element);
    }

    @Override
    public String getValue() {
        Element element = getElement();
        return element.select("> .gw-action--inner > .gw-label").text();
    }
}
