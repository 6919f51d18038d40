// Stand-in for the platform's service that starts and stops the plugins of a run level.
package com.elnovio.pl.system.dependency;

import gw.api.system.server.Runlevel;

public interface StartableService {
  void startPluginsAtRunlevel(Runlevel runlevel) throws Exception;

  void stopPluginsAtRunlevel(Runlevel runlevel) throws Exception;
}
