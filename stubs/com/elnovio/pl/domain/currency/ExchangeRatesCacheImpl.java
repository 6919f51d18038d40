// Stand-in for the platform's cache of currency exchange rates: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ExchangeRatesCacheImpl implements ExchangeRatesCache {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setExchangeRatesCache(new ExchangeRatesCacheImpl());
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
