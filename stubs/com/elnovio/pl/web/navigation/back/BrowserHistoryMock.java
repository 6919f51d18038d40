// Stand-in for the platform's test browser history.
package com.elnovio.pl.web.navigation.back;

public class BrowserHistoryMock extends BrowserHistory {
  public BrowserHistoryMock(int maxItems) {
    super(maxItems);
  }
}
