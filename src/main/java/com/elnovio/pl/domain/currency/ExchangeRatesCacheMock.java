package com.elnovio.pl.domain.currency;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.ExchangeRateSet;

import gw.pl.persistence.core.Bundle;

import java.math.BigDecimal;
import java.util.Map;

import typekey.Currency;

/**
 * Mocked version of the exchange rates cache used for testing purpose.
 */
public class ExchangeRatesCacheMock extends ExchangeRatesCacheImpl {
  /**
   * One shared mock per JVM; init() swaps it only when the rates map changes, so repeated init
   * calls reuse the same cache.
   */
  private static ExchangeRatesCacheMock _instance;
  private static Map<Currency, BigDecimal> _specificRatesMap;

  private ExchangeRatesCacheMock(Map<Currency, BigDecimal> specificRatesMap) {
    _specificRatesMap = specificRatesMap;
  }

  /**
   * Overrides the parent method in order to generate a test exchange rate set with
   * amended exchange rates.
   */
  protected Object createCacheState() {
    Bundle bundle = new EntityBundleImpl();
    // Builds the rate set from whatever map was passed to init, including null, and commits it so
    // the cache can refer to it by ID.
    ExchangeRateSet rateSet = MultiCurrencyTestUtil.generateExchangeRateSet(_specificRatesMap, bundle);
    bundle.commit();
    return new State(rateSet.getID());
  }

  /**
   * Mocks the exchange rates cache with a typical exchange rates map.
   */
  public static void init() {
    init(MultiCurrencyTestUtil.getTypicalRatesMap());
  }

  /**
   * Mocks the exchange rates cache with a custom specific rates.
   *
   * @param specificRatesMap the map of custom specific rates
   */
  public static void init(Map<Currency, BigDecimal> specificRatesMap) {
    // A null map never replaces an existing instance; an equal map keeps the current one, so its
    // cached state is not rebuilt.
    if (null == _instance || (null != specificRatesMap && !specificRatesMap.equals(_specificRatesMap))) {
      _instance = new ExchangeRatesCacheMock(specificRatesMap);
    }
    // Registration runs on every call, even when the instance is reused, so the mock is put back
    // after another cache was set.
    PLDependencies.setExchangeRatesCache(_instance);
  }

  /**
   * Returns the mock instance.
   *
   * @return the mock instance.
   */
  public static ExchangeRatesCacheMock instance() {
    return _instance;
  }
}
