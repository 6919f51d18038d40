// Stand-in for the platform's for-each runtime support: an iterator over an Iterable, array or Iterator; null for null.
package gw.internal.gosu.ir.transform.statement;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ForEachStatementTransformer {
  private ForEachStatementTransformer() {
  }

  public static Iterator makeIterator(Object obj, boolean iteratorOnly) {
    if (obj == null) {
      return null;
    }
    if (obj instanceof Iterable) {
      return ((Iterable) obj).iterator();
    }
    if (obj instanceof Iterator) {
      return (Iterator) obj;
    }
    if (obj.getClass().isArray()) {
      List<Object> elements = new ArrayList<>();
      for (int i = 0; i < Array.getLength(obj); i++) {
        elements.add(Array.get(obj, i));
      }
      return elements.iterator();
    }
    throw new IllegalArgumentException("Cannot iterate over " + obj.getClass().getName());
  }
}
