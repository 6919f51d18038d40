// Replacement for the platform's rendering of amounts: java.text's currency format of the locale (US by default).
package com.elnovio.pl.system.util;

import java.text.NumberFormat;
import java.util.Locale;

import typekey.Currency;

public class CurrencyFormatUtil {
  /** The amount in the currency's format; no amount gives "" unless useZeroValue, which renders it as 0. */
  public static String renderAsCurrency(Number amount, Currency currency, Locale locale, boolean useZeroValue) {
    if (amount == null && !useZeroValue) {
      return "";
    }
    NumberFormat format = NumberFormat.getCurrencyInstance(locale == null ? Locale.US : locale);
    format.setCurrency(java.util.Currency.getInstance(currency.getCode().toUpperCase(Locale.ROOT)));
    return format.format(amount == null ? 0 : amount);
  }
}
