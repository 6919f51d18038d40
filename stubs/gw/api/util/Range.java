// Stand-in for the platform's Range: the values between a start and an end (null for no bound), each end open or closed.
package gw.api.util;

public class Range<T> {
  private final T _start;
  private final T _end;
  private final boolean _openStart;
  private final boolean _openEnd;

  public Range(T start, T end, boolean openStart, boolean openEnd) {
    _start = start;
    _end = end;
    _openStart = openStart;
    _openEnd = openEnd;
  }

  public T getStart() {
    return _start;
  }

  public T getEnd() {
    return _end;
  }

  public boolean isOpenStart() {
    return _openStart;
  }

  public boolean isOpenEnd() {
    return _openEnd;
  }
}
