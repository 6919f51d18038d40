/*
 * Column type for "spolygon" columns; any two instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

public class ColumnTypeSpatialPolygon extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypeSpatialPolygon;
  }
}
