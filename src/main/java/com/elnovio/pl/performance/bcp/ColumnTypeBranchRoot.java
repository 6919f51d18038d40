/*
 * Stateless column type for "branch" columns; any two instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

final class ColumnTypeBranchRoot extends ColumnType {
  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ColumnTypeBranchRoot;
  }
} // ColumnTypeBranchRoot
