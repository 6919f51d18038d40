// Stand-in for the platform's callback around run level changes.
package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;

public interface InitTabCallback extends Comparable<InitTabCallback> {
  void beforeEnterRunlevel(Runlevel runlevel);

  void afterEnterRunlevel(Runlevel runlevel);

  void beforeLeaveRunlevel(Runlevel runlevel);

  void afterLeaveRunlevel(Runlevel runlevel);
}
