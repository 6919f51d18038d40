// Stand-in for the platform's internal view of the clock.
package com.elnovio.pl.system.util;

public interface SystemClockInternal extends SystemClock {
}
