// Stand-in for the platform's plugin starter: the stand-in server configures no plugins, so no run level has any to start or stop.
package com.elnovio.pl.system.dependency;

import gw.api.system.server.Runlevel;

public class StartableServiceImpl implements StartableService {
  public void startPluginsAtRunlevel(Runlevel runlevel) {
  }

  public void stopPluginsAtRunlevel(Runlevel runlevel) {
  }
}
