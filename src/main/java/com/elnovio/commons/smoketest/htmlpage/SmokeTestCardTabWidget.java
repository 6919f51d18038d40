/*
 * Card tab that reports itself disabled while it carries the gw-active class, which marks it as
 * the selected tab.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestCardTabWidget extends SmokeTestSimpleActionWidget {
    public SmokeTestCardTabWidget(Element element) {
        super(element);
    }

    @Override
    public boolean isDisabled() {
        return isSelected();
    }

    private boolean isSelected() {
        return getElement().hasClass("gw-active");
    }
}
