package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.EditableClock;
import com.elnovio.pl.system.util.SystemClockInternal;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Business time and system time are kept apart, so a test can move one without moving the other;
 * both start at the same instant.
 */
public class SystemClockMock
  implements SystemClockInternal, EditableClock
{
  private final AtomicLong _businessTimeMillis;
  private final AtomicLong _systemTimeMillis;

  /**
   * Installs a clock that starts at the real current time; the returned instance is how tests move
   * it.
   */
  public static SystemClockMock init()
  {
    SystemClockMock clock = new SystemClockMock();
    PLDependencies.setSystemClock(clock);
    return clock;
  }

  public SystemClockMock(long millis)
  {
    _businessTimeMillis = new AtomicLong(millis);
    _systemTimeMillis = new AtomicLong(millis);
  }

  public SystemClockMock()
  {
    this(System.currentTimeMillis());
  }

  /**
   * @param millis the time value to set
   */
  public void setTime( long millis ) 
  {
    // Only business time changes; system time keeps its own value.
    _businessTimeMillis.set( millis );
  }

  /**
   * @param millis the time value to set for system time
   */
  public void setSystemTime( long millis ) 
  {
    _systemTimeMillis.set( millis );
  }


  /**
   * @param millis the time value to add
   */
  @Override
  public void incTime( long millis ) 
  {
    // A negative amount moves business time backwards.
    _businessTimeMillis.addAndGet( millis );
  }

  /**
   * @param millis the time value to add to the system clock
   */
  public void incSystemTime( long millis )
  {
    _systemTimeMillis.addAndGet( millis );
  }

  /**
   * @return the business time as a date
   */
  @Override
  public java.util.Date getDateTime()
  {
    return new Date( _businessTimeMillis.get() );
  }

  /**
   *  @return the businessTime as a long (milliseconds)
   */
  @Override
  public long currentTimeMillis()
  {
    return _businessTimeMillis.get();
  }

  /**
   * @return the system time as a long (milliseconds)
   */
  public long systemTimeMillis()
  {
    return _systemTimeMillis.get();
  }
  
  /**
   * Time only changes by explicit calls, so there is nothing to start or stop.
   */
  public void start()
    throws Exception
  {
    // No-op
  }

  public void preUpgradeStart()
      throws Exception
  {
    // no-op
  }

  public void stop()
    throws Exception
  {
    // No-op
  }
}
