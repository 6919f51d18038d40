/*
 * Boolean widget that takes its value from data-gw-value when that attribute is present, and
 * otherwise falls back to the inherited value logic.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestBooleanValueWidget extends SmokeTestBooleanInputRangeValueWidget {

    public SmokeTestBooleanValueWidget(Element element) {
        super(element);
    }

    @Override
    public String getValue() {
        if (getElement().hasAttr("data-gw-value")) {
            return getElement().attr("data-gw-value");
        } else {
            return super.getValue();
        }
    }
}
