package com.elnovio.pl.system.util.bcp;

import java.util.Comparator;

/**
 * One column of a bcp file: its 1-based position in the table and its name. COMPARATOR orders
 * columns by position.
 */
public class BCPColumn {
  /**
   * Only the position is compared. Two columns with equal positions compare as equal, so a sorted
   * set keeps just one of them.
   */
  public static final Comparator<BCPColumn> COMPARATOR = Comparator.comparingInt(BCPColumn::getPosition);

  private final int _position;
  private final String _columnName;

  /**
   * The position is meant to be 1-based. Nothing here checks it.
   */
  public BCPColumn(int position, String columnName) {
    _position = position;
    _columnName = columnName;
  }

  public int getPosition() {
    return _position;
  }

  public String getColumnName() {
    return _columnName;
  }
}
