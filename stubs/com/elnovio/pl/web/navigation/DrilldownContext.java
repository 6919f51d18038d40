// Stand-in for the platform's context of a drilldown: the data range it came from.
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.iterator.data.IteratorData;

public class DrilldownContext {
  private final IteratorData _dataRange;

  public DrilldownContext(IteratorData dataRange) {
    _dataRange = dataRange;
  }

  IteratorData getDataRange() {
    return _dataRange;
  }
}
