/*
 * Shared logic for widgets that offer a list of options; subclasses define how options are found,
 * valued, labelled, read and marked selected. Reads come from the live options when the widget is
 * editable and from rendered read-only value elements otherwise. Writes run one matching pass
 * inside the confirmation wrapper: options are matched by value first, then by label for any names
 * left over.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Set;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class SmokeTestRangeWidgetBase extends SmokeTestValueWidgetBase {

  public SmokeTestRangeWidgetBase(Element element) {
    super(element);
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    // The whole string is passed as one value and is not split on commas, so "a,b" matches only an
    // option whose value or label is exactly "a,b".
    setSelectedValues(page, newValue);
  }

  @Override
  public String getValue() {
    // Selected values "a" and "b" give "a,b"; no selection gives an empty string.
    return Joiner.on(',').join(getSelectedValues());
  }

  public int getOptionCount() {
    return options().size();
  }

  public int getOptionIndexByValue(String optionValue) {
    // Returns -1 when no option has that value.
    return Iterables.indexOf(options(), o -> optionValue.equals(getOptionValue(o)));
  }

  public int getOptionIndexByLabel(String optionLabel) {
    return Iterables.indexOf(options(), o -> optionLabelEquals(o, optionLabel));
  }

  /**
   * Only the first option with the label counts; null when none matches.
   */
  public String getOptionValueByLabel(String optionLabel) {
    return options().stream()
            .filter(op -> optionLabelEquals(op, optionLabel))
            .map(this::getOptionValue)
            .findFirst()
            .orElse(null);
  }

  public String[] getSelectedValues() {
    // Editability picks the source: live option state, or the data values of rendered read-only
    // elements.
    if (isEditable()) {
      return options().stream().filter(this::isSelected).map(this::getOptionValue).toArray(String[]::new);
    } else {
      return getDisplayedValues();
    }
  }

  public String[] getOptionValues() {
    return options().stream().map(this::getOptionValue).toArray(String[]::new);
  }

  public String[] getOptionLabels() {
    return options().stream().map(this::getOptionLabel).toArray(String[]::new);
  }

  public boolean isOptionWithLabelSelected(String label) {
    if (isEditable()) {
      return options().stream()
              .filter(o -> optionLabelEquals(o, label))
              .map(this::isSelected)
              .findFirst()
              .orElse(false);
    } else {
      // Read-only widgets compare the label with the visible text of each rendered value element.
      return getReadOnlyValueElements().stream()
              .anyMatch(e -> e.text().equals(label));
    }
  }

  public void setSelectedValues(SmokeTestPage page, String... values) {
    // The selection pass runs inside the confirmation wrapper on the widget's root element.
    changeValueIfConfirmed(getElement(), page, () -> selectValues(page, values));
  }

  protected abstract Elements options();

  protected abstract String getOptionValue(Element option);

  protected abstract String getOptionLabel(Element option);

  protected abstract boolean isSelected(Element option);

  protected abstract void setSelected(Element option, SmokeTestPage page, boolean selected);

  /**
   * Every option is set or cleared by value, so options not named end up deselected, and a null
   * array clears them all. Names matched by value are removed, leaving only unmatched names for
   * the label pass. Example: options ("1", "One") and ("2", "Two") with values {"1", "Two"}. The
   * first pass selects "1" and clears "2", leaving {"Two"}; the label pass then selects option
   * "2".
   */
  private void selectValues(SmokeTestPage page, String... values) {
    Set<String> valueSet;
    if (values != null) {
      valueSet = Sets.newHashSet(values);
    } else {
      valueSet = Sets.newHashSet();
    }

    Elements options = options();

    for (Element option : options) {
      String optionValue = getOptionValue(option);
      boolean valueIsSelected = valueSet.contains(optionValue);
      setSelected(option, page, valueIsSelected);

      if (valueIsSelected) {
        valueSet.remove(optionValue);
      }
    }

    // The label pass only turns options on and never removes names, so several options sharing a
    // label are all selected.
    if (valueSet.size() > 0) {
      // Were not able to find some values in values ids. Let's try to search by option label
      for (Element option : options) {
        if (valueSet.contains(getOptionLabel(option))) {
          setSelected(option, page, true);
        }
      }
    }
  }

  private String[] getDisplayedValues() {
    // Takes each element's data-gw-value attribute; an element without it yields a null entry.
    return getReadOnlyValueElements().stream()
            .map(el -> el.dataset().get("gw-value"))
            .toArray(String[]::new);
  }

  private boolean optionLabelEquals(Element o, String optionLabel) {
    return getOptionLabel(o).equals(optionLabel);
  }

  private Elements getReadOnlyValueElements() {
    return getElement().select(".gw-RangeValue");
  }
}
