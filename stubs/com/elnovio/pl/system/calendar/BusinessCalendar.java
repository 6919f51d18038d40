// Stand-in for the platform's business calendar, a dependency started and stopped with the server.
package com.elnovio.pl.system.calendar;

import com.elnovio.pl.system.dependency.Startable;

public interface BusinessCalendar extends Startable {
}
