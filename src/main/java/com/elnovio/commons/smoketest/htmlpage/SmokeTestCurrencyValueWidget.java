/*
 * Reads a currency widget. When getInput() returns an element, value and display text are both
 * rebuilt from that input's formatted text. Otherwise the inherited reading applies, and any
 * element whose class ends in altValue is kept out of the display text and read separately as the
 * alternate value.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.pl.web.value.MoneyWidgetRenderer;

import org.jsoup.nodes.Element;

/**
 * A wrapper for Elnovio Currency Value Widget.
 */
public class SmokeTestCurrencyValueWidget extends SmokeTestSimpleValueWidget {

  private static final String ALT_VALUE_CLASS_SUFFIX = "altValue";

  public SmokeTestCurrencyValueWidget(Element element) {
    super(element);
  }

  @Override
  public String getValue() {
    Element input = getInput();

    return input == null
           ? super.getValue()
           : getLegacyValue(input);
  }

  @Override
  public String getDisplayText() {
    Element input = getInput();

    return input == null
           ? super.getDisplayText()
           : getLegacyValue(input);
  }

  @Override
  public String getAltValue() {
    // The $= selector matches a class attribute string ending in the suffix, and only the first
    // match supplies the alternate value.
    Element altValueElement = getElement().select("[class$=" + ALT_VALUE_CLASS_SUFFIX + "]").first();
    return altValueElement == null
           ? null
           : altValueElement.text();
  }

  @Override
  protected boolean displayTextFilter(Element element) {
    return super.displayTextFilter(element)
           && !element.classNames().stream().anyMatch(s -> s.endsWith(ALT_VALUE_CLASS_SUFFIX));
  }


  private String getLegacyValue(Element input) {
    String formattedValue = input.val();
    // The currency-info attribute is split on semicolons, and only its third and fourth fields are
    // used, as thousands separator and decimal point.
    String[] currencyInfo = input.attr("data-gw-currency-info").split(";");
    String thousandsSeparator = currencyInfo[2];
    String decimalPoint = currencyInfo[3];

    return MoneyWidgetRenderer.formatAsLegacySmokeTestValue(formattedValue, thousandsSeparator, decimalPoint);
  }
}
