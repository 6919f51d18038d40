package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import java.util.Comparator;

/**
 * Compares two objects, which can be instances of QueryColumnBeanPath or String, by their full paths.
 */
public class QueryColumnComparator implements Comparator {
  /**
   * Either argument may be a QueryColumnBeanPath or a String, so a column can be looked up by
   * path; any other type fails the cast, and a null path throws.
   */
  public int compare(Object o1, Object o2) {
    String s1, s2;

    if (o1 instanceof QueryColumnBeanPath) {
      s1 = ((QueryColumnBeanPath)o1).getFullPath();
    } else {
      s1 = (String) o1;
    }

    if (o2 instanceof QueryColumnBeanPath) {
      s2 = ((QueryColumnBeanPath)o2).getFullPath();
    } else {
      s2 = (String) o2;
    }
    return s1.compareTo(s2);
  }
}
