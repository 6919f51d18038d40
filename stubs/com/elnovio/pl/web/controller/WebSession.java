// Stand-in for the platform's web UI session: navigators by index, browser history, search and iterator caches.
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.back.BrowserHistory;
import com.elnovio.pl.web.search.SearchCache;

import java.util.HashMap;
import java.util.Map;

public class WebSession {
  protected Map<Integer, Navigator> _navigators = new HashMap<Integer, Navigator>();
  protected BrowserHistory _browserHistory;
  protected SearchCache _searchCache;
  protected IteratorWidgetSettingsCache _iteratorSettingsCache;

  public WebSession(Navigator navigator) {
    _navigators.put(0, navigator);
    _browserHistory = new BrowserHistory(getMaxHistoryItems());
  }

  public Navigator getNavigator(int index) {
    return _navigators.get(index);
  }

  public Navigator getNavigator() {
    return getNavigator(0);
  }

  public BrowserHistory getBrowserHistory() {
    return _browserHistory;
  }

  public SearchCache getSearchCache() {
    return _searchCache;
  }

  protected int getMaxHistoryItems() {
    return 10;
  }
}
