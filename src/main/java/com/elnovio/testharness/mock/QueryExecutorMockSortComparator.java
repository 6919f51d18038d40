/*
 * Orders query result rows, whether Beans or Object[] rows, by a list of order-by columns. For a
 * Bean, each column's sort column reads the leaf field value from the bean; for an array, the
 * column's position indexes into the row. Columns are tried in list order, and the first non-zero
 * result decides, inverted when that column is descending.
 */
package com.elnovio.testharness.mock;

import org.apache.commons.collections.ComparatorUtils;
import gw.pl.persistence.core.Bean;

import java.util.Comparator;
import java.util.List;

public class QueryExecutorMockSortComparator
  implements Comparator{

  /**
   * This is a raw list whose elements must be PositionalOBColumn, and its order gives the sort
   * priority. An empty list makes every pair compare equal.
   */
  List _obColumns = null;

  public QueryExecutorMockSortComparator(List obColumns) {
    _obColumns = obColumns;
  }

  @Override
  public int compare(Object o1, Object o2) {
    if (o1 instanceof Bean){
      return compareWithBeans((Bean) o1, (Bean)o2);
    }
    else{
      // the thing to compare is the array of columns
      return compareWithColumns((Object[])o1, (Object[])o2);
    }
  }

  private int compareWithBeans(Bean b1, Bean b2) {
    int compareValue = 0;
    for (int i = 0; i < _obColumns.size(); i ++) {
      PositionalOBColumn obColumn = (PositionalOBColumn) _obColumns.get(i);

      Object v1 = obColumn.getSortColumn().getLeafFieldValue(b1);
      Object v2 = obColumn.getSortColumn().getLeafFieldValue(b2);
      compareValue = compareObjects(v1, v2);
      if (compareValue == 0){
        // look at the next column
      }
      else{
        // evaluate direction (1 means descending)
        if (obColumn.getDirection() == 1){
          // Example: values 3 and 5 give -1, and with direction 1 the result becomes 1, so the row
          // holding 5 sorts first.
          compareValue = compareValue * -1;
        }
        break;
      }
    }
    return compareValue;
  }

  private int compareWithColumns(Object [] b1, Object [] b2) {
    int compareValue = 0;
    for (int i = 0; i < _obColumns.size(); i ++) {
      PositionalOBColumn obColumn = (PositionalOBColumn) _obColumns.get(i);

      Object v1 = b1[obColumn.getPosition()];
      Object v2 = b2[obColumn.getPosition()];
      compareValue = compareObjects(v1, v2);
      if (compareValue == 0){
        // look at the next column
      }
      else{
        // evaluate direction (1 means descending)
        if (obColumn.getDirection() == 1){
          compareValue = compareValue * -1;
        }
        break;
      }
    }
    return compareValue;
  }

  /**
   * Uses the same rule as the distinct comparator: a null is less than any non-null value, two
   * nulls are equal, and a value that is not Comparable throws IllegalArgumentException.
   */
  public static int compareObjects(Object v1, Object v2) {
    int compareValue = 0;
    if (v1 == null){
      if (v2 != null){
        compareValue = -1;
      }
    }
    else if (v2 == null){
      compareValue = 1;
    }
    else if (v1 instanceof Comparable){
      compareValue = ((Comparable)v1).compareTo(v2);
    }
    else if (v1 instanceof Boolean){
      compareValue = ComparatorUtils.booleanComparator(true).compare(v1, v2);
    }
    else{
      throw new IllegalArgumentException("Bean value cannot be compared.  Don't know about the class " + v1.getClass());
    }
    return compareValue;
  }
}
