// Stand-in for the platform's money renderer: an amount as text, without grouping and with '.' as decimal point.
package com.elnovio.pl.web.value;

public class MoneyWidgetRenderer {
  public static String formatAsLegacySmokeTestValue(String formattedValue, String thousandsSeparator, String decimalPoint) {
    String value = thousandsSeparator.isEmpty() ? formattedValue : formattedValue.replace(thousandsSeparator, "");
    return value.replace(decimalPoint, ".").replaceAll("[^-0-9.]", "");
  }
}
