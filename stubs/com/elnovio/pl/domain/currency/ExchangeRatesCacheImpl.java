// Stand-in for the platform's cache of currency exchange rates: its state is the exchange rate set in use, made on
// first use (the stand-in metadata configures none); it keeps whether it is started.
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.persistence.core.Key;

public class ExchangeRatesCacheImpl implements ExchangeRatesCache {
  private volatile boolean _started;
  private Object _state;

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

  /** The state of the cache, made on first use. */
  public synchronized Object getCacheState() {
    if (_state == null) {
      _state = createCacheState();
    }
    return _state;
  }

  /** The state over the configured exchange rate set; the stand-in configures none. */
  protected Object createCacheState() {
    return new State(null);
  }

  /** The exchange rate set the cache holds. */
  protected static class State {
    private final Key _rateSetID;

    protected State(Key rateSetID) {
      _rateSetID = rateSetID;
    }

    public Key getRateSetID() {
      return _rateSetID;
    }
  }
}
