package gw.testharness;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import gw.logging.LogRecord;

import java.util.ArrayList;
import java.util.List;

public final class CapturingLogger {

  /**
   * Guarded by this instance's lock in every method except removeFirst.
   */
  private final List<LogRecord> _events = new ArrayList<LogRecord>();

  /**
   * Adds a captured event.
   *
   * @param event - the event to record
   */
  synchronized void addEvent(final LogRecord event) {
    _events.add(event);
  }

  public void removeFirst(){
    // Runs without the lock, unlike the other methods; throws IndexOutOfBoundsException when no
    // events are held.
    _events.remove(0);
  }

  /**
   * Clears the logger of all events recorded up to this point.
   */
  public synchronized void clear() {
    _events.clear();
  }

  /**
   * Gets the number of captured events.
   *
   * @return the number of captured events
   */
  public synchronized int capturedEventsSize() {
    return _events.size();
  }

  /**
   * Gets a copy of all events gathered up to this point where a copy is
   * an immutable list.
   *
   * @return an immutable copy of the captured events
   */
  public synchronized List<LogRecord> getCapturedEvents() {
    // The copy taken under the lock does not change when later events are added.
    return ImmutableList.copyOf(_events);
  }

  /**
   * Returns {@code true} if at least one captured event matches the given {@code predicate}.
   *
   * @param predicate a predicate (such as {@link com.google.common.base.Predicates#equalTo(Object)}), which may or
   *     may not accept {@code LogRecords}s which are not present in the collection
   * @return {@code true} if any captured events satisfy the given predicate
   */
  public synchronized boolean contains(final Predicate<LogRecord> predicate) {
    // Returns false when nothing has been captured.
    return(!FluentIterable.from(_events).filter(predicate).isEmpty());
  }
}
