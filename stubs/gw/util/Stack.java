// Stand-in for the platform's gw.util.Stack: a last-in first-out stack.
package gw.util;

import java.util.ArrayList;

public class Stack<T> {
  private final ArrayList<T> _items = new ArrayList<>();

  public void push(T item) {
    _items.add(item);
  }

  public T pop() {
    return _items.remove(_items.size() - 1);
  }

  public boolean isEmpty() {
    return _items.isEmpty();
  }
}
