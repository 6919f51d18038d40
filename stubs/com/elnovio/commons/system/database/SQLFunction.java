// Stand-in for the platform's SQL function over query columns.
package com.elnovio.commons.system.database;

import java.util.List;

public interface SQLFunction {
  List<QueryColumnBeanPath> getBeanPaths();

  QueryColumnBeanPath getMainPropertyBeanPath();
}
