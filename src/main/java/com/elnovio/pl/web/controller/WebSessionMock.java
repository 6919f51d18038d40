/*
 * Web session for tests that creates its own iterator settings cache, a BrowserHistoryMock sized
 * with 5, and a search cache. Tests can swap the navigator and the search cache.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettingsCache;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.back.BrowserHistoryMock;
import com.elnovio.pl.web.search.SearchCache;

public class WebSessionMock extends WebSession {

  public WebSessionMock(Navigator navigator) {
    super(navigator);
    _iteratorSettingsCache = new IteratorWidgetSettingsCache();
    _browserHistory = new BrowserHistoryMock(5);
    _searchCache = new SearchCache();
  }

  public void setNavigator(Navigator navigator) {
    // Overwrites the entry under the fixed index 0 in the inherited navigator map.
    _navigators.put(navigatorIndex, navigator);
  }

  public IteratorWidgetSettingsCache getIteratorSettingsCache() {
    return _iteratorSettingsCache;
  }

  public BrowserHistoryMock getBrowserHistoryMock() {
    // The cast succeeds while _browserHistory is still the BrowserHistoryMock set in the
    // constructor.
    return (BrowserHistoryMock) _browserHistory;
  }

  public void setSearchCache(SearchCache cache) {
    _searchCache = cache;
  }

  protected int getMaxHistoryItems() {
    return 0;
  }

  public Integer getNavigatorIndex() {
    return navigatorIndex;
  }

  private static final int navigatorIndex = 0;
}
