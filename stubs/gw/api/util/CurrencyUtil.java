// Stand-in for the platform's currency helpers: the stand-in's default currency is US dollars.
package gw.api.util;

import typekey.Currency;

public class CurrencyUtil {
  public static Currency getDefaultCurrency() {
    return Currency.getTypeKey("usd");
  }

  /** The currency reports are in: the default currency. */
  public static Currency getReportingCurrency() {
    return getDefaultCurrency();
  }
}
