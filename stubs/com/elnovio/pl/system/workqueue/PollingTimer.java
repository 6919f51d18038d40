// Stand-in for the platform's timer by which idle workers look for new work items.
package com.elnovio.pl.system.workqueue;

public class PollingTimer {
  /** Whether workers are woken when work items are written, or only poll. */
  public enum PollingStrategy {
    NOTIFICATION, NO_NOTIFICATION
  }
}
