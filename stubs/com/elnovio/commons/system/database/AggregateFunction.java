// Stand-in for the platform's aggregate SQL function (count, sum, max...).
package com.elnovio.commons.system.database;

import java.util.List;

public interface AggregateFunction extends SQLFunction {
  Object getAggregateValue(List values);
}
