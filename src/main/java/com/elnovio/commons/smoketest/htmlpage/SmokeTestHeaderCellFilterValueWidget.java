package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Represents a filter in a list view header cell, whose options are selected by clicking them.
 */
public class SmokeTestHeaderCellFilterValueWidget extends SmokeTestRangeWidgetBase {

  public SmokeTestHeaderCellFilterValueWidget(Element element) {
    super(element);
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  protected Elements options() {
    return getElement().select("div.gw-action--inner[data-gw-click]");
  }

  @Override
  protected String getOptionValue(Element option) {
    return optionEventSpec(option)
        .arg("opKey")
        .orElse(null);
  }

  @Override
  protected String getOptionLabel(Element option) {
    return option.text();
  }

  @Override
  protected boolean isSelected(Element option) {
    // The selected marker sits on the option's parent, not on the option itself.
    return option.parent().hasAttr("data-gw-selected");
  }

  @Override
  protected void setSelected(Element option, SmokeTestPage page, boolean selected) {
    // Every selection goes through setSelectedValues, so reaching this means a base-class path was
    // used that this widget does not support.
    throw new IllegalStateException("Should not be called as type key filters override setSelectedValues");
  }

  /**
   * Override the base class implementation so that we can toggle the selected state
   * by clicking the relevant option.
   */
  @Override
  public void setSelectedValues(SmokeTestPage page, String... values) {
    // Only one option can be active in this filter, so more than one value is rejected before
    // anything is fired.
    if (values.length > 1) {
      throw new IllegalArgumentException("Cannot set multiple values on a type key filter widget");
    }

    // No values means "clear": with no current selection this does nothing.
    String newValue = values.length > 0 ? values[0] : null;
    Optional<Element> currentOption = options().stream()
        .filter(this::isSelected)
        .findFirst();

    // Passing the value that is already selected, or no value, clears the filter, so a repeated
    // call toggles rather than stays selected.
    if (currentOption.isPresent() &&
        (newValue == null || newValue.equals(getOptionValue(currentOption.get())))) {
      // deselect
      fireFilterEvent(page, currentOption.get(), "");
    } else if (newValue != null) {
      // select
      options().stream()
          .filter(o -> newValue.equals(getOptionValue(o)))
          .findFirst()
          .ifPresent(o -> fireFilterEvent(page, o, newValue));
    }
  }

  /**
   * The filter input is written first because the fired event submits the page inputs; an empty
   * string means deselect.
   */
  private void fireFilterEvent(SmokeTestPage page, Element element, String inputValue) {
    // the value is set directly on the filter input before firing the option's event
    getElement().select("input").first().val(inputValue);
    page.fireEvent(optionEventSpec(element).targetId(), null);
  }

  private SmokeTestEventSpec optionEventSpec(Element option) {
    return new SmokeTestEventSpec(this, option, "data-gw-click");
  }
}
