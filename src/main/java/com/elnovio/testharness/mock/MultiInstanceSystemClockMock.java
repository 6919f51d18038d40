package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.SystemClock;

import java.util.Date;

/**
 * Creates an instance of SystemClockMock on a per-Thread basis. This is
 * necessary because individual running harness based tests must individually
 * and independently control the passage of time.
 */
public class MultiInstanceSystemClockMock extends SystemClockMock {

  /**
   * Each thread gets its own clock, created on first use and kept for that thread's lifetime.
   */
  private final ThreadLocal<SystemClockMock> _clock = new ThreadLocal<>();

  /**
   * This stores off the old SystemClock as a backup. There
   * can only ever be one backup available so this field stores it.
   */
  private static SystemClock _backup = null;

  /**
   * This installs the MultiInstanceSystemClockMock into the PLDependencies
   * and stores away the previous one for restoration at a later date.
   *
   * @return this instance of MultiInstanceSystemClockMock
   * 
   * @throws IllegalStateException if the SystemClock currently registered
   *   is already a MultiInstanceSystemClockMock.
   *
   * @see  #restore
   */
  public static MultiInstanceSystemClockMock init() {
    if(PLDependencies.getSystemClock() instanceof MultiInstanceSystemClockMock) {
      final String className = MultiInstanceSystemClockMock.class.getSimpleName();
      throw new IllegalStateException("Cannot call " + className + ".init() more" +
        " than once without a matching call to " + className + ".restore().");
    }
    _backup = PLDependencies.getSystemClock();
    MultiInstanceSystemClockMock clockMock = new MultiInstanceSystemClockMock();
    PLDependencies.setSystemClock(clockMock);
    return clockMock;
  }

  /**
   * This restores the previous SystemClock back into the PLDependencies and
   * clears the backup. A subsequent call to restore without another init call
   * would generate an error.
   *
   * @see #init
   * 
   * @throws IllegalStateException if restore is called without a registered
   *   backup SystemClock available.
   */
  public static void restore() {
    if(_backup == null) {
      final String className = MultiInstanceSystemClockMock.class.getSimpleName();
      throw new IllegalStateException("Cannot call " + className + ".restore() more" +
        " than once without a matching call to " + className + ".init().");
    }
    // Initialize the system clock with the backed up system clock instead of the mock clock
    PLDependencies.setSystemClock(InternalMethods.asSystemClockInternal(_backup));
    // Clearing the backup is what lets the next init succeed and makes a second restore throw.
    _backup = null;
  }

  /**
   * Private constructor; instances are created through init().
   */
  private MultiInstanceSystemClockMock() {}

  /**
   * Store a separate SystemClockMock per-Thread.
   * @return Time as a Date.
   */
  @Override
  public Date getDateTime() {
    // Always reads this thread's clock, never the base SystemClockMock state this class inherits.
    SystemClock sc = getMock();
    return sc.getDateTime();
  }

  /**
   * Store a separate SystemClockMock per-Thread.
   * @return Time in ms.
   */
  @Override
  public long currentTimeMillis() {
    SystemClock sc = getMock();
    return sc.currentTimeMillis();
  }

  /**
   * Store a separate SystemClockMock per-Thread.
   *
   * @param milliseconds - If non-negative the time will increase by that many ms.
   *                       If negative the time will decrease by that many ms.
   */
  @Override
  public void incTime(long milliseconds) {
    SystemClockMock sc = getMock();
    sc.incTime(milliseconds);
  }

  /**
   * Store a separate SystemClockMock per-Thread.
   *
   * @param milliseconds - passed to the current thread's SystemClockMock.
   */
  @Override
  public void setTime(long milliseconds) {
    SystemClockMock sc = getMock();
    sc.setTime(milliseconds);
  }

  /**
   * Helper method for getting or creating the instance of
   * SystemClockMock for the current thread.
   *
   * @return SystemClockMock
   */
  private SystemClockMock getMock() {
    // No synchronization is needed here because a ThreadLocal is only seen by its own thread.
    SystemClockMock clock = _clock.get();
    if (clock == null) {
      clock = new SystemClockMock();
      _clock.set(clock);
    }
    return clock;
  }

}
