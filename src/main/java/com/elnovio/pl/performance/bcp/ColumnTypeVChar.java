/*
 * Column type for a vchar column with a length; two vchar types are equal when their lengths
 * match, and the length doubles as the hash code.
 */
package com.elnovio.pl.performance.bcp;

class ColumnTypeVChar extends ColumnType {
  private final int _length;

  public ColumnTypeVChar(final String length) {
    // A non-numeric or null length throws NumberFormatException.
    this._length = Integer.parseInt(length);
  }

  public ColumnTypeVChar(final int length) {
    this._length = length;
  }

  public int getLength() {
    return this._length;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof ColumnTypeVChar)) {
      return false;
    } else {
      ColumnTypeVChar vchar2 = (ColumnTypeVChar) obj;
      return this._length == vchar2._length;
    }
  } // equals

  @Override
  public int hashCode() {
    return this._length; // good enough
  }
}
