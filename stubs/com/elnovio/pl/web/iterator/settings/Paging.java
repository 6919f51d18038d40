// Stand-in for the platform's paging of an iterator widget.
package com.elnovio.pl.web.iterator.settings;

public class Paging {
  private final int _pageSize;

  public Paging(int pageSize) {
    _pageSize = pageSize;
  }

  public int getPageSize() {
    return _pageSize;
  }
}
