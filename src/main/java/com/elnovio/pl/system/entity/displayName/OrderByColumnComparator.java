package com.elnovio.pl.system.entity.displayName;

import com.elnovio.pl.system.database.OrderByColumn;

import java.util.Comparator;

/**
 * Compares two objects, which can be instances of OrderByColumn or String, by their sort column paths.
 */
public class OrderByColumnComparator implements Comparator {
  /**
   * Either argument may be an OrderByColumn or a String, so a column can be compared against a
   * bare path; any other type fails the String cast, and a null path throws.
   */
  public int compare(Object o1, Object o2) {
    String s1, s2;

    if (o1 instanceof OrderByColumn) {
      s1 = ((OrderByColumn)o1).getSortColumn().getFullPath();
    } else {
      s1 = (String) o1;
    }

    if (o2 instanceof OrderByColumn) {
      s2 = ((OrderByColumn)o2).getSortColumn().getFullPath();
    } else {
      s2 = (String) o2;
    }
    return s1.compareTo(s2);
  }
}
