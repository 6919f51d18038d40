// Stand-in for the platform's gw.pl.util.ComparableUtil: a comparator for values of mixed types.
package gw.pl.util;

import java.util.Comparator;

public final class ComparableUtil {
  /** Nulls first; numbers by value; two values of one Comparable class by compareTo; anything else by its text. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Comparator<Object> GENERIC_COMPARATOR = (o1, o2) -> {
    if (o1 == null || o2 == null) {
      return o1 == null ? (o2 == null ? 0 : -1) : 1;
    }
    if (o1 instanceof Number && o2 instanceof Number) {
      return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
    }
    if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
      return ((Comparable) o1).compareTo(o2);
    }
    return o1.toString().compareTo(o2.toString());
  };

  private ComparableUtil() {
  }
}
