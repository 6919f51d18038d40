/*
 * Stateless column type for "timestamp" columns; all instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

class ColumnTypeTimestamp extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypeTimestamp;
  }
}
