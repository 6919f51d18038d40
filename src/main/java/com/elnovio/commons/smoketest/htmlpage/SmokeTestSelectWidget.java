/*
 * Option-list widget backed by the first select element inside the widget; without one it is
 * read-only. Options are that select's option elements, valued by val(), labelled by their text
 * and selected through the selected attribute.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import java.util.stream.Collectors;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestSelectWidget extends SmokeTestRangeWidgetBase {

  private final Element _select;

  protected SmokeTestSelectWidget(Element element) {
    super(element);
    _select = element.select("select").first();
  }

  @Override
  public String getDisplayText() {
    // Without a select, an empty value shows as empty text; otherwise the inherited display text
    // is used.
    if (_select == null) {
      if (Strings.isNullOrEmpty(getValue())) {
        return "";
      }
      return super.getDisplayText();
    }
    // Several selected options join with commas, for example "Red,Blue".
    return _select.select("option[selected]").stream().map(Element::text).collect(Collectors.joining(","));
  }

  @Override
  public boolean isEditable() {
    return _select != null;
  }

  @Override
  protected Elements options() {
    if (_select == null) {
      // A read-only widget has no options, so any option lookup that reaches here throws.
      throw new IllegalStateException("Range widget is not editable");
    }
    return _select.select("option");
  }

  @Override
  protected String getOptionValue(Element option) {
    return option.val();
  }

  @Override
  protected String getOptionLabel(Element option) {
    return option.text();
  }

  @Override
  protected boolean isSelected(Element option) {
    return option.hasAttr("selected");
  }

  @Override
  protected void setSelected(Element option, SmokeTestPage page, boolean selected) {
    // With jsoup, true adds the boolean attribute and false removes it, which is what isSelected
    // tests.
    option.attr("selected", selected);
  }
}
