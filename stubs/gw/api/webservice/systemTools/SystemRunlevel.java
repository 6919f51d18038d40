// Stand-in for the platform's run levels as its system tools web service names them, one for each server run level.
package gw.api.webservice.systemTools;

import gw.api.system.server.Runlevel;

public enum SystemRunlevel {
  NONE(Runlevel.NONE),
  SHUTDOWN(Runlevel.SHUTDOWN),
  STARTING(Runlevel.ELNOVIO_STARTUP),
  MAINTENANCE(Runlevel.NODAEMONS),
  DAEMONS(Runlevel.DAEMONS),
  MULTIUSER(Runlevel.MULTIUSER);

  private final Runlevel _runlevel;

  SystemRunlevel(Runlevel runlevel) {
    _runlevel = runlevel;
  }

  public Runlevel getRunlevel() {
    return _runlevel;
  }

  public static SystemRunlevel of(Runlevel runlevel) {
    for (SystemRunlevel level : values()) {
      if (level._runlevel == runlevel) {
        return level;
      }
    }
    throw new IllegalArgumentException(String.valueOf(runlevel));
  }
}
