/*
 * Base for range widgets whose options are label elements that wrap an input. Selection is read
 * from and written to each input's checked attribute. An option's value comes from its input, and
 * its label comes from the label text. Options can only be fetched while the widget is editable,
 * otherwise options() throws.
 */
package com.elnovio.commons.smoketest.htmlpage;

import java.util.stream.Collectors;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class SmokeTestBooleanInputRangeValueWidget extends SmokeTestRangeWidgetBase {
    private final Elements _labels;

    public SmokeTestBooleanInputRangeValueWidget(Element element) {
        super(element);
        // Collected once at construction, so labels that the page gains later are not included.
        _labels = element.select("label");
    }

    @Override
    public String getDisplayText() {
        if (isEditable()) {
            // Joins the text of every checked option with commas, for example "Red,Blue". If
            // nothing is checked, the result is an empty string.
            return options().stream().filter(this::isSelected).map(Element::text).collect(Collectors.joining(","));
        } else {
            return super.getDisplayText();
        }
    }

    @Override
    protected Elements options() {
        if (!isEditable()) {
            throw new IllegalStateException("Cannot fetch options from non editable input");
        }
        return _labels;
    }

    @Override
    protected String getOptionValue(Element option) {
        return optionInput(option).val();
    }

    @Override
    protected String getOptionLabel(Element option) {
        return option.text();
    }

    @Override
    protected boolean isSelected(Element option) {
        return optionInput(option).hasAttr("checked");
    }

    @Override
    protected void setSelected(Element option, SmokeTestPage page, boolean selected) {
        // Changes only the in-memory attribute. jsoup's boolean attr adds "checked" when true and
        // removes it when false.
        optionInput(option).attr("checked", selected);
    }

    private Element optionInput(Element option) {
        // Takes the first input inside the label. A label without one makes the callers throw
        // NullPointerException.
        return option.select("input").first();
    }
}
