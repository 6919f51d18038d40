/*
 * Sets a privacy-masked field's value only when the widget holds at least one element with the
 * privacy value-field class. It first clears the disabled attribute on every such element and then
 * hands the new value to the inherited simple-widget setter; otherwise it throws.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestPrivacyValueWidget extends SmokeTestSimpleValueWidget {
    public SmokeTestPrivacyValueWidget(Element element) {
        super(element);
    }
    @Override
    public void setValue(SmokeTestPage page, String newValue) {
        final String PrivacyValueWidgetInputClass = "gw-PrivacyValueWidget--valueField";
        Elements PrivacyInputElems  = getElement().getElementsByClass(PrivacyValueWidgetInputClass);
        if (PrivacyInputElems.size() > 0) {
            PrivacyInputElems.removeAttr("disabled");
            super.setValue(page, newValue);
        } else {
            throw new UnsupportedOperationException("Can not set value for privacy widet with no input.");
        }
    }

}
