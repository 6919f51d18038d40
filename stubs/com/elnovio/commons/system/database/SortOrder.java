// Stand-in for the platform's sort order of a query column.
package com.elnovio.commons.system.database;

public enum SortOrder {
  ASCENDING, DESCENDING
}
