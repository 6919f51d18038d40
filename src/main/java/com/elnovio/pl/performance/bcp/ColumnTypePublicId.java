/*
 * Stateless column type for "publicid" columns; all instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

final class ColumnTypePublicId extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypePublicId;
  }
}
