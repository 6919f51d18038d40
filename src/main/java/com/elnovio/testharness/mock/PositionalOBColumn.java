/*
 * Order-by column that also carries the index of its sort column within each result row, which
 * QueryExecuterMock assigns before sorting.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;

public class PositionalOBColumn extends OrderByColumn
{
  /**
   * Stays at -1 until a position is assigned.
   */
  private int _position = -1;

  public PositionalOBColumn()
  {
    super();
  }

  public PositionalOBColumn(QueryColumnBeanPath sortColumn, int direction)
  {
    super(sortColumn, direction);
  }

  public PositionalOBColumn(String beanpath, int direction)
  {
    super(beanpath, direction);
  }

  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int position)
  {
    _position = position;
  }

}
