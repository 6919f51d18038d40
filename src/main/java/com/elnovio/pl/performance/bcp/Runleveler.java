package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;

/**
 * Stores one prior runlevel at a time, so each setRunlevel call should be matched by a
 * restoreRunlevel call.
 */
class Runleveler {
  private Runlevel _runlevel;

  /**
   * Changes the runlevel of the server to the given runlevel and stores the current runlevel to be restored later.
   * @param runlevel the runlevel to set
   */
  public void setRunlevel(Runlevel runlevel) {
    try {
      InitTab initTab = InitTab.getInstance();
      // Saved even when no change is needed, so a later restore still leaves the runlevel where it
      // started.
      _runlevel=initTab.getRunLevel();
      if (_runlevel != runlevel) {
        initTab.setRunLevel(runlevel);
        // Blocks until the server reports the new runlevel. An interrupt is only printed and the
        // wait carries on.
        while (!runlevel.equals(initTab.getRunLevel())) {   // wait for runlevel to initialize fully
          try
          {
            Thread.sleep(500);
          }
          catch( InterruptedException e )
          {
            e.printStackTrace();
          }
        }
      }
    } catch (GWLifecycleException gwlc) {
      gwlc.printStackTrace();
      throw new RuntimeException(gwlc);
    }
  }

  /**
   * Restores the runlevel saved by the last call to setRunlevel.
   */
  public void restoreRunlevel() {

    try {
      if (_runlevel != null) {
        InitTab.getInstance().setRunLevel(_runlevel);
        // Clearing the saved value makes a second restore do nothing.
        _runlevel = null;
      }
    } catch (GWLifecycleException gwlc) {
      gwlc.printStackTrace();
      throw new RuntimeException(gwlc);
    }
  }
}
