/*
 * Column type for a blob column with a length; two blob types are equal when their lengths match,
 * and the length doubles as the hash code.
 */
package com.elnovio.pl.performance.bcp;

public class ColumnTypeBlob extends ColumnType {
  private final int _length;

  public ColumnTypeBlob(final String length) {
    // A non-numeric or null length throws NumberFormatException.
    this._length = Integer.parseInt(length);
  }

  public ColumnTypeBlob(final int length) {
    this._length = length;
  }

  public int getLength() {
    return this._length;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof ColumnTypeBlob)) {
      return false;
    } else {
      ColumnTypeBlob clob2 = (ColumnTypeBlob) obj;
      return this._length == clob2._length;
    }
  } // equals

  @Override
  public int hashCode() {
    return this._length; // good enough
  }

}
