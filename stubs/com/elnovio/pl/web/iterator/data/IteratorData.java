// Stand-in for the platform's data range of an iterator widget.
package com.elnovio.pl.web.iterator.data;

public interface IteratorData {
  int size();
}
