/*
 * Stateless column type for "fixedid" columns; all instances compare equal.
 */
package com.elnovio.pl.performance.bcp;

public class ColumnTypeFixedID extends ColumnType {
  @Override
  public boolean equals(Object obj) {
    return obj instanceof ColumnTypeFixedID;
  }

}
