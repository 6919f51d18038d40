/*
 * Column type for a clob column with a length; equality compares lengths only, and the length
 * serves as the hash code.
 */
package com.elnovio.pl.performance.bcp;

class ColumnTypeClob extends ColumnType {
  private final int _length;

  public ColumnTypeClob(final String length) {
    // A non-numeric or null length throws NumberFormatException.
    this._length = Integer.parseInt(length);
  }

  public ColumnTypeClob(final int length) {
    this._length = length;
  }

  public int getLength() {
    return this._length;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof ColumnTypeClob)) {
      return false;
    } else {
      ColumnTypeClob clob2 = (ColumnTypeClob) obj;
      return this._length == clob2._length;
    }
  } // equals

  @Override
  public int hashCode() {
    return this._length; // good enough
  }
}
