/*
 * Produces consecutive calendar days that step forward from today (future) or backward (past).
 * Construction goes through the two factory methods. The current date is shared, mutable state
 * guarded by a lock.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.util.Date;

/**
 * Generates future or past dates.
 */
public class SequentialDateGenerator implements ValueGenerator  {
  private final Object _lock = new Object();
  private final boolean _ascending;
  /**
   * Stays null until the first call to create, so "today" is read when the first value is made,
   * not when the generator is built.
   */
  private Date _currentDate = null;

  public static SequentialDateGenerator future() {
    return new SequentialDateGenerator(true);
  }

  public static SequentialDateGenerator past() {
    return new SequentialDateGenerator(false);
  }

  private SequentialDateGenerator(boolean ascending) {
    _ascending = ascending;
  }

  public Object create(BuilderContext context) {
    synchronized (_lock) {
      if(_currentDate == null) {
        _currentDate = DateTimeUtil.getTodaysDate();
      }
      int inc = _ascending ? 1 : -1;
      // The step is applied before returning, so future first returns tomorrow and past first
      // returns yesterday.
      _currentDate = DateTimeUtil.addDays(_currentDate, inc, true);
      // Returns a separate Date instance, so changing the returned value does not affect the
      // stored current date.
      return new Date(_currentDate.getTime());
    }
  }

  public IType getValueType() {
    return JavaTypes.DATE();
  }
  
}
