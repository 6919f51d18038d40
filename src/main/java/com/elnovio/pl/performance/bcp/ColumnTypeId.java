/*
 * Stateless column type for "id" columns; all instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

final class ColumnTypeId extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypeId;
  }
} // ColumnTypeId
