// Stand-in for the platform's browser history of a web session: the last destinations, at most maxItems.
package com.elnovio.pl.web.navigation.back;

import com.elnovio.pl.web.navigation.Destination;

import java.util.LinkedList;

public class BrowserHistory {
  private final int _maxItems;
  private final LinkedList<Destination> _items = new LinkedList<Destination>();

  public BrowserHistory(int maxItems) {
    _maxItems = maxItems;
  }

  public void add(Destination destination) {
    _items.addFirst(destination);
    while (_items.size() > _maxItems) {
      _items.removeLast();
    }
  }

  public LinkedList<Destination> getItems() {
    return _items;
  }
}
