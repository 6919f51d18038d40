// Stand-in for the platform's server run levels, in the order the server passes them when it starts.
package gw.api.system.server;

import com.elnovio.pl.system.server.InitTab;

public enum Runlevel {
  NONE,
  SHUTDOWN,
  ELNOVIO_STARTUP,
  NODAEMONS,
  DAEMONS,
  MULTIUSER;

  public boolean isLater(Runlevel other) {
    return compareTo(other) > 0;
  }

  public boolean isEarlier(Runlevel other) {
    return compareTo(other) < 0;
  }

  public static Runlevel getCurrent() {
    return InitTab.isInitialized() ? InitTab.getInstance().getRunLevel() : NONE;
  }
}
