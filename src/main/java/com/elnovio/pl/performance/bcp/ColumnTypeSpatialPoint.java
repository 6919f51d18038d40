/*
 * Column type for "spoint" columns; any two instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

public class ColumnTypeSpatialPoint extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypeSpatialPoint;
  }
}
