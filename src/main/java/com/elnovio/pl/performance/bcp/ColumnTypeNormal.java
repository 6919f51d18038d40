/*
 * Stateless type for ordinary columns with no listed type; instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

final class ColumnTypeNormal extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypeNormal;
  }
}
