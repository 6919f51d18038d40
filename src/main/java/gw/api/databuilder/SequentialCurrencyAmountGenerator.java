/*
 * Produces CurrencyAmount values whose amounts are consecutive whole numbers, all in one currency.
 * The currency is chosen at construction, and the counter is atomic.
 */
package gw.api.databuilder;

import gw.api.financials.CurrencyAmount;
import gw.api.util.CurrencyUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import typekey.Currency;

public class SequentialCurrencyAmountGenerator implements ValueGenerator<CurrencyAmount> {

  private final Currency _currency;
  private final AtomicInteger _key = new AtomicInteger();

  public SequentialCurrencyAmountGenerator() {
    this(0);
  }

  public SequentialCurrencyAmountGenerator(int initVal) {
    this(initVal, null);
  }

  public SequentialCurrencyAmountGenerator(int initVal, Currency currency) {
    this._key.set(initVal);
    // A null currency falls back to CurrencyUtil's default currency, which is read once at
    // construction.
    this._currency = (currency != null) ? currency : CurrencyUtil.getDefaultCurrency();
  }

  @Override
  public CurrencyAmount create(BuilderContext context) {
    // With the default constructor, the amounts are 0, 1, 2, and so on, each created strictly in
    // the stored currency.
    return CurrencyAmount.getStrict(new BigDecimal(this._key.getAndIncrement()), this._currency);
  }

  @Override
  public IType getValueType() {
    return TypeSystem.get(CurrencyAmount.class);
  }
}
