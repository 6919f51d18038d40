/*
 * Badge widget that reads the text and background color of its inner gw-BadgeWidget element, which
 * it looks up once at construction.
 */
package com.elnovio.commons.smoketest.htmlpage;

import gw.api.web.color.GWColor;

import org.jsoup.nodes.Element;

public class SmokeTestBadgeWidget extends SmokeTestWidget implements ISmokeTestCustomColorWidget {
    private final Element _badgeContent;

    protected SmokeTestBadgeWidget(Element element) {
        super(element);
        // Null when no such descendant exists. getText then throws NullPointerException, while
        // hasBackgroundColor returns false.
        _badgeContent = element.select(".gw-BadgeWidget").first();
    }

    public String getText() {
        return _badgeContent.text();
    }

    public boolean hasBackgroundColor(GWColor color) {
        return hasColor(_badgeContent,"background-color",color);
    }
}
