// Stand-in for the platform's generic predicate interface.
package gw.util;

public interface Predicate<T> {
  boolean evaluate(T item);
}
