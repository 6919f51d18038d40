/*
 * Sets or advances the shared system clock for tests, refusing when a TestBase test lacks the
 * ChangesCurrentTime annotation.
 */
package gw.testharness;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.EditableClock;
import com.elnovio.testharness.TestingFrameworkUtil;

import gw.lang.PublishInGosu;

import junit.framework.TestCase;

@PublishInGosu
public class ChangesCurrentTimeUtil {

  private ChangesCurrentTimeUtil() {
  }

  public static void setCurrentTime(TestCase test, long timeInMillis) {
    // The check runs before the clock is touched, and the system clock must be an EditableClock or
    // the cast throws ClassCastException.
    checkHasAnnotation(test);
    ((EditableClock) PLDependencies.getSystemClock()).setTime(timeInMillis);
  }

  public static void incCurrentTime(TestCase test, long deltaInMillis) {
    checkHasAnnotation(test);
    ((EditableClock) PLDependencies.getSystemClock()).incTime(deltaInMillis);
  }

  private static void checkHasAnnotation(TestCase test) {
    // Only TestBase instances are checked; any other TestCase passes without the annotation.
    if (test instanceof TestBase && TestingFrameworkUtil.getAnnotation((TestBase) test, ChangesCurrentTime.class) == null) {
      throw new IllegalArgumentException("Test " + test.getClass() + " does not have the " + ChangesCurrentTime.class.getName() + " annotation.");
    }
  }

}
