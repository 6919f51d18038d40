// Stand-in for the platform's range of entity ids, both ends included.
package com.elnovio.pl.system.database.datamodel;

public class IDRange {
  private final long _first;
  private final long _last;

  public IDRange(long first, long last) {
    _first = first;
    _last = last;
  }

  public long getFirst() {
    return _first;
  }

  public long getLast() {
    return _last;
  }
}
