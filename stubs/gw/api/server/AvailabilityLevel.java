// Stand-in for the platform's availability levels: the run levels a server at a level has passed.
package gw.api.server;

import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvailabilityLevel {
  /** The level of a server that runs its daemons but takes no users. */
  public static final AvailabilityLevel MAINTENANCE = new AvailabilityLevel(Runlevel.DAEMONS);

  private final Runlevel _runlevel;

  private AvailabilityLevel(Runlevel runlevel) {
    _runlevel = runlevel;
  }

  public Runlevel getRunlevel() {
    return _runlevel;
  }

  /** NONE up to and including the level, in start order. */
  public static List<Runlevel> getAllIncludedRunlevels(Runlevel level) {
    List<Runlevel> levels = new ArrayList<Runlevel>();
    for (Runlevel r : Runlevel.values()) {
      if (!r.isLater(level)) {
        levels.add(r);
      }
    }
    return levels;
  }

  public static List<Runlevel> getAllIncludedRunlevelsReversed(Runlevel level) {
    List<Runlevel> levels = getAllIncludedRunlevels(level);
    Collections.reverse(levels);
    return levels;
  }
}
