package com.elnovio.pl.domain.currency;

import com.elnovio.pl.system.util.CurrencyFormatUtil;

import entity.ExchangeRateSet;

import gw.api.databuilder.ExchangeRateSetBuilder;
import gw.api.util.CurrencyUtil;
import gw.pl.persistence.core.Bundle;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import typekey.Currency;

public class MultiCurrencyTestUtil {
  //Common currencyType re-usable elements
  public static Currency getUSD() {
    return Currency.getTypeKey("USD");
  }

  public static Currency getEUR() {
    return Currency.getTypeKey("EUR");
  }

  public static Currency getGBP() {
    return Currency.getTypeKey("GBP");
  }

  public static Currency getAUD() {
    return Currency.getTypeKey("AUD");
  }

  /**
   * Generate an ExchangeRateSet with the given Currency:BigDecimal rates relative to the base reporting Currency type.
   * Note: This does not populate a rate for the base reporting currency.
   */
  public static ExchangeRateSet generateExchangeRateSet(Map<Currency, BigDecimal> specificRatesMap, Bundle bundle) {
    //Get the built-in base reporting currency type
    Currency baseCurrency = CurrencyUtil.getReportingCurrency();

    //Create the typical/default market ExchangeRateSet (for ALL currencies with a default rate of 1.1) ...
    //will update this as needed following the loop below
    ExchangeRateSetBuilder rateSetBuilder = new ExchangeRateSetBuilder().
        withName("test ExchangeRateSet from ExchangeRatesCacheMock").
        effectiveNow().
        marketRates();

    // The loop runs over the currency typekeys that getTypeKeys(false) returns, so the set holds a
    // rate for each of them except the reporting currency.
    for (Currency targetCurrency : Currency.TYPE.get().getTypeKeys(false)) {

      // Can't ask for the exchange rate USD->USD
      if (!baseCurrency.equals(targetCurrency)) {

        // A null map is allowed and gives every non-base currency the default rate; a map entry
        // whose value is null is passed through as null.
        BigDecimal rate = (null != specificRatesMap && specificRatesMap.containsKey(targetCurrency))
            ? specificRatesMap.get(targetCurrency)
            : new BigDecimal("1.10000");

        // Each rate is stored as target-to-base, so a map value of 1.4 for EUR reads as 1.4
        // reporting-currency units per euro.
        rateSetBuilder = rateSetBuilder.withExchangeRate(targetCurrency, baseCurrency, rate);
      }
    }

    //create the final entity
    return rateSetBuilder.create(bundle);
  }

  /**
   * This set does not look up the reporting currency: it always quotes six fixed currencies
   * against "usd", whatever the reporting currency is.
   */
  public static ExchangeRateSet generateSixCurrencyExchangeRateSet(Bundle bundle) {
    return new ExchangeRateSetBuilder().
        withName("Test ExchangeRateSet").
        effectiveNow().
        marketRates().
        withExchangeRate("eur", "usd", "83.28738").
        withExchangeRate("gbp", "usd", ".457283").
        withExchangeRate("cad", "usd", "1.28738").
        withExchangeRate("aud", "usd", ".5").
        withExchangeRate("rub", "usd", "24.061").
        withExchangeRate("jpy", "usd", "77.00").create(bundle);
  }

  public static ExchangeRateSet generateExchangeRateSet(Bundle bundle) {
    return generateExchangeRateSet(getTypicalRatesMap(), bundle);
  }

  /**
   * A fresh mutable map is built on each call, so a caller can change its copy without touching
   * other tests. Currencies not listed here get the 1.10000 default.
   */
  public static Map<Currency, BigDecimal> getTypicalRatesMap() {
    Map<Currency, BigDecimal> customMap = new HashMap<Currency, BigDecimal>();
    customMap.put(Currency.getTypeKey("eur"), new BigDecimal("1.4"));
    customMap.put(Currency.getTypeKey("gbp"), new BigDecimal("2"));
    customMap.put(Currency.getTypeKey("cad"), new BigDecimal(".9"));
    customMap.put(Currency.getTypeKey("aud"), new BigDecimal(".8"));

    return customMap;
  }


  /**
   * The null third argument is passed to CurrencyFormatUtil as it stands; only the amount,
   * currency and zero-value flag come from the caller.
   */
  public static String renderAsCurrency(Number amount, Currency currency, boolean useZeroValue) {
    return CurrencyFormatUtil.renderAsCurrency(amount, currency, null, useZeroValue);
  }

}
