// Stand-in for the platform's sort column of a query result: a bean path and its order.
package com.elnovio.commons.system.database;

public class SortColumn {
  private final String _columnPath;
  private final SortOrder _sortOrder;

  public SortColumn(String columnPath, SortOrder sortOrder) {
    _columnPath = columnPath;
    _sortOrder = sortOrder;
  }

  public String getColumnPath() {
    return _columnPath;
  }

  public SortOrder getSortOrder() {
    return _sortOrder;
  }
}
