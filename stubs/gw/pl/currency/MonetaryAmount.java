// Stand-in for the platform's money value: an amount in a currency.
package gw.pl.currency;

import java.math.BigDecimal;

import typekey.Currency;

public class MonetaryAmount implements Comparable<MonetaryAmount> {
  private final BigDecimal _amount;
  private final Currency _currency;

  public MonetaryAmount(BigDecimal amount, Currency currency) {
    _amount = amount;
    _currency = currency;
  }

  public BigDecimal getAmount() {
    return _amount;
  }

  public Currency getCurrency() {
    return _currency;
  }

  /** Amounts of different currencies cannot be compared. */
  public int compareTo(MonetaryAmount other) {
    if (!_currency.equals(other._currency)) {
      throw new IllegalArgumentException("cannot compare " + this + " with " + other);
    }
    return _amount.compareTo(other._amount);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MonetaryAmount && ((MonetaryAmount) o)._amount.equals(_amount) && ((MonetaryAmount) o)._currency.equals(_currency);
  }

  @Override
  public int hashCode() {
    return _amount.hashCode() * 31 + _currency.hashCode();
  }

  @Override
  public String toString() {
    return _amount + " " + _currency;
  }
}
