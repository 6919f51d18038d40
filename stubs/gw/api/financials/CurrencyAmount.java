// Stand-in for the platform's CurrencyAmount: a money amount in a currency.
package gw.api.financials;

import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;

import typekey.Currency;

public class CurrencyAmount extends MonetaryAmount {
  private CurrencyAmount(BigDecimal amount, Currency currency) {
    super(amount, currency);
  }

  /** The amount in the currency; both must be given. */
  public static CurrencyAmount getStrict(BigDecimal amount, Currency currency) {
    if (amount == null || currency == null) {
      throw new IllegalArgumentException("A currency amount needs an amount and a currency: " + amount + " " + currency);
    }
    return new CurrencyAmount(amount, currency);
  }
}
