// Stand-in for the platform's column a query is sorted by; direction 1 sorts descending.
package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

public class OrderByColumn {
  private QueryColumnBeanPath _sortColumn;
  private int _direction;

  public OrderByColumn() {
  }

  public OrderByColumn(QueryColumnBeanPath sortColumn, int direction) {
    _sortColumn = sortColumn;
    _direction = direction;
  }

  public OrderByColumn(String beanPath, int direction) {
    this(new QueryColumnBeanPath(beanPath), direction);
  }

  public QueryColumnBeanPath getSortColumn() {
    return _sortColumn;
  }

  public int getDirection() {
    return _direction;
  }
}
