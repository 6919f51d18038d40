// Stand-in for the platform's cache of currency exchange rates, a dependency started and stopped with the server.
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.system.dependency.Startable;

public interface ExchangeRatesCache extends Startable {
}
