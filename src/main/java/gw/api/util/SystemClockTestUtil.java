package gw.api.util;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Helpers for working with system clock.
 */
public class SystemClockTestUtil {

  /**
   * Only static helpers; no instances.
   */
  private SystemClockTestUtil() {
  }

  /**
   * Waits until current time in milliseconds changes. Useful for waiting when there's a risk of matching
   * timestamps to milliseconds.
   * @throws InterruptedException if interrupted while sleeping
   */
  public static void waitForClockChange() throws InterruptedException {
    long initialTime = PLDependencies.getSystemClock().currentTimeMillis();

    // Polls in 1 ms sleeps, so a clock that never advances, such as a frozen test clock, blocks
    // here forever.
    while (initialTime == PLDependencies.getSystemClock().currentTimeMillis()) {
      Thread.sleep(1);
    }
  }

}
