// Stand-in for the platform's browser history of a web session (the last destinations, at most maxItems).
package com.elnovio.pl.web.navigation.back;

public class BrowserHistory {
  private final int _maxItems;

  public BrowserHistory(int maxItems) {
    _maxItems = maxItems;
  }

  public int getMaxItems() {
    return _maxItems;
  }
}
