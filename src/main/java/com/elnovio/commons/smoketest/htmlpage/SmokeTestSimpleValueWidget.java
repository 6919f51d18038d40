package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import org.jsoup.nodes.Element;

/**
 * Text-like widget backed by the first input or textarea it contains.
 */
public class SmokeTestSimpleValueWidget extends SmokeTestValueWidgetBase
    implements ISmokeTestValueWidget {

  private final Element _input;

  public SmokeTestSimpleValueWidget(Element element) {
    super(element);
    _input = element.select("input, textarea").first();
  }

  @Override
  public String getDisplayText() {
    if (getInput() != null) {
      return inputValueWithTrailingMaskCharactersRemoved(getInput());
    } else {
      return super.getDisplayText();
    }
  }

  @Override
  public String getValue() {
    // The value is looked up in order: the input, the data-gw-value attribute, the value div, then
    // the display text.
    if (getInput() != null) {
      return inputValueWithTrailingMaskCharactersRemoved(getInput());
    }

    if (getElement().hasAttr("data-gw-value")) {
      return getElement().attr("data-gw-value");
    }

    Element valueDiv = getElement().select("div.gw-vw--value").first();
    if (valueDiv != null) {
      return getDisplayTextForElement(valueDiv);
    }

    return super.getDisplayText();
  }

  @Override
  public void setValue(SmokeTestPage page, String newValue) {
    if (!isEditable()) {
      throw new IllegalStateException("Cannot set value when widget is not editable");
    }

    // A null value is stored as an empty string.
    changeValueIfConfirmed(getInput(), page, () -> getInput().val(Strings.nullToEmpty(newValue)));
  }

  @Override
  public boolean isEditable() {
    return getInput() != null && super.isEditable();
  }

  protected Element getInput() {
    return _input;
  }

  /**
   * Removes trailing characters from a value of an input field using data-gw-input-mask attribute
   * if it's specified.
   *
   * @param input input of which value should be fetched and cleaned up
   * @return a value of an input without trailing input mask characters
   */
  static String inputValueWithTrailingMaskCharactersRemoved(Element input) {
    String value = input.val();

    // The mask comes from the nearest enclosing element with a mask attribute, with the search
    // stopping at the value widget.
    String mask =
        ElementFind.enclosingMatch(
                input, e -> e.hasAttr("data-gw-input-mask") || e.hasClass("gw-ValueWidget"))
            .map(e -> e.attr("data-gw-input-mask"))
            .orElse(null);

    if (mask != null) {
      int valueLength = value.length();
      // Stripping happens only when value and mask have equal length, that is, the mask is fully
      // rendered.
      if (valueLength == mask.length()) {
        int index;
        // Walks back from the end while characters equal the mask. If every character equals the
        // mask, nothing remains.
        for (index = valueLength - 1; index >= 0; --index) {
          if (mask.charAt(index) != value.charAt(index)) {
            break;
          }
        }

        // Example: with mask "(___) ___-____" and value "(555) 12_-____", the first difference is
        // at 7, giving "(555) 12".
        int strippedLength = index + 1;
        if (strippedLength < valueLength) {
          value = value.substring(0, strippedLength);
        }
      }
    }
    return value;
  }
}
