/*
 * Wraps a quick-jump field: reads and writes go to the first quick-jump input found once at
 * construction. Writes run through the confirmation wrapper, and pressing enter fires a fixed
 * event. It always reports itself enabled and editable.
 */
package com.elnovio.commons.smoketest.htmlpage;

import org.jsoup.nodes.Element;

public class SmokeTestQuickJumpWidget extends SmokeTestValueWidgetBase implements ISmokeTestValueWidget {
    private Element _input;

    public SmokeTestQuickJumpWidget(Element element) {
        super(element);
        _input = element.select(".gw-QuickjumpWidget--input").first();
    }

    public void clickEnter(SmokeTestPage page) {
        page.fireEvent("QuickJump_act", null);
    }

    @Override
    public String getValue() {
        return _input.val();
    }

    @Override
    public void setValue(SmokeTestPage page, String newValue) {
        changeValueIfConfirmed(_input, page, () -> _input.val(newValue));
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
