/*
 * Read-only progress widget whose value is the first run of digits in its status label. Setting a
 * value throws, and the widget always reports itself disabled.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

public class SmokeTestBarValueWidget extends SmokeTestValueWidgetBase {
    private static final Pattern LABEL_PATTERN = Pattern.compile("(\\d+)");

    public SmokeTestBarValueWidget(Element element) {
        super(element);
    }

    @Override
    public String getValue() {
        Element label = getElement().select(".gw-progress--status-label").first();
        if (label != null) {
            Matcher matcher = LABEL_PATTERN.matcher(label.text());
            // Only the first run of digits counts, so the label "45% of 100" yields "45". A
            // missing label, or a label with no digits, yields an empty string.
            if (matcher.find()) {
                return matcher.group(1);
            }
        }

        return "";
    }

    @Override
    public void setValue(SmokeTestPage page, String newValue) {
        throw new UnsupportedOperationException("Cannot set the value of a static progress widget");
    }

    @Override
    public boolean isDisabled() {
        return true;
    }
}
