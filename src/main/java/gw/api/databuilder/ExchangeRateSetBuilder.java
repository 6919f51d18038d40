/*
 * Builds ExchangeRateSet test entities with name, dates and market flag, plus exchange rates added
 * in two ways: string or currency arguments queue a populator that builds a new ExchangeRate
 * inside the set's bundle once the set exists, while existing rates or rate builders are appended
 * to the set's rates array. sampleExchangeRateSet chains these into a ready-made market set.
 */
package gw.api.databuilder;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import gw.api.databuilder.populator.AbstractBeanPopulator;
import gw.api.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

import typekey.Currency;

@SuppressWarnings("UnusedDeclaration")
public class ExchangeRateSetBuilder extends DataBuilder<ExchangeRateSet, ExchangeRateSetBuilder> {

  public ExchangeRateSetBuilder() {
    super(ExchangeRateSet.TYPE.get());
  }

  public ExchangeRateSetBuilder withName(String name) {
    set(ExchangeRateSet.NAME_PROP.get(), name);
    return this;
  }

  public ExchangeRateSetBuilder withDescription(String description) {
    set(ExchangeRateSet.DESCRIPTION_PROP.get(), description);
    return this;
  }

  public ExchangeRateSetBuilder withEffectiveDate(Date date) {
    set(ExchangeRateSet.EFFECTIVEDATE_PROP.get(), date);
    return this;
  }

  public ExchangeRateSetBuilder effectiveNow() {
    // The effective date is fixed when this method runs, not when create runs.
    return withEffectiveDate(DateUtil.currentDate());
  }

  public ExchangeRateSetBuilder withExpireDate(Date date) {
    set(ExchangeRateSet.EXPIREDATE_PROP.get(), date);
    return this;
  }

  public ExchangeRateSetBuilder marketRates() {
    set(ExchangeRateSet.MARKETRATES_PROP.get(), true);
    return this;
  }

  public ExchangeRateSetBuilder notMarketRates() {
    set(ExchangeRateSet.MARKETRATES_PROP.get(), false);
    return this;
  }

  public ExchangeRateSetBuilder withExchangeRate(String baseCurrencyCode, String priceCurrencyCode, String rate) {
    // An unparsable rate string throws NumberFormatException here, at call time, before any
    // populator is queued.
    return withExchangeRate(
        Currency.getTypeKey(baseCurrencyCode),
        Currency.getTypeKey(priceCurrencyCode),
        new BigDecimal(rate));
  }

  public ExchangeRateSetBuilder withExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate) {
    // Each call adds a step under a fresh key, so repeated calls accumulate rates rather than
    // replacing one.
    addPopulator(new AbstractBeanPopulator<ExchangeRateSet>(baseCurrency, priceCurrency, rate) {
        @Override
        public void execute(ExchangeRateSet exchangeRateSet, Object[] vals) {
          // Runs during the set's create, so the rate points at the set and lands in the same
          // bundle.
          new ExchangeRateBuilder()
              .withBaseCurrency((Currency) vals[0])
              .withPriceCurrency((Currency) vals[1])
              .withRate((BigDecimal) vals[2])
              .onExchangeRateSet(exchangeRateSet)
            .create(exchangeRateSet.getBundle());
        }
    });

    return this;
  }

  public ExchangeRateSetBuilder withExchangeRate(ExchangeRate exchangeRate) {
    // All rate and rate-builder elements join the one array step keyed by the rates property.
    addArrayElement(ExchangeRateSet.EXCHANGERATES_PROP.get(), exchangeRate);
    return this;
  }

  public ExchangeRateSetBuilder withExchangeRates(ExchangeRate... exchangeRates) {
    for (ExchangeRate exchangeRate : exchangeRates) {
      withExchangeRate(exchangeRate);
    }
    return this;
  }

  public ExchangeRateSetBuilder withExchangeRate(ExchangeRateBuilder exchangeRateBuilder) {
    addArrayElement(ExchangeRateSet.EXCHANGERATES_PROP.get(), exchangeRateBuilder);
    return this;
  }

  public static ExchangeRateSetBuilder sampleExchangeRateSet() {
    // Six rates, each with usd as the price currency.
    return new ExchangeRateSetBuilder()
        .effectiveNow()
        .marketRates()
        .withName("sample")
        .withExchangeRate("aud", "usd", "2.00")
        .withExchangeRate("gbp", "usd", "3.00")
        .withExchangeRate("eur", "usd", "4.00")
        .withExchangeRate("cad", "usd", "5.00")
        .withExchangeRate("rub", "usd", "6.00")
        .withExchangeRate("jpy", "usd", "7.00");
  }

}
