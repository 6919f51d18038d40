package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;

import java.util.LinkedList;
import java.util.List;

/**
 * GMeterLoopManager decides how long the load test will run for.
 */
public abstract class GMeterLoopManager implements ISmokeTestLoopManager {

  private List<IPerfEventListener> _listeners = new LinkedList<>();

  protected boolean _loopingStarted = false;

  protected GMeterLoopManager() {
  }

  @Override
  public final boolean isDone() {
    // Looping counts as done only after activateLooping has run, so a subclass's finish condition
    // cannot end threads during ramp-up.
    return _loopingStarted && isLoopFinished();
  }

  public final boolean isLoopingStarted() {
    return _loopingStarted;
  }

  protected abstract boolean isLoopFinished();

  /**
   * Activate looping; called by the main GMeterTestCase after ramp-up is finished.
   */
  public void activateLooping() {
    _loopingStarted = true;
    // Listeners added after this call are never told that looping started; the flag is set before
    // notifying so listeners see it as started.
    _listeners.forEach(IPerfEventListener::loopingStarted);
  }

  /**
   * Adds a listener such that later, when looping is activated, the listener will be notified that looping started.
   */
  public void addPerfEventListener(IPerfEventListener listener) {
    _listeners.add(listener);
  }
}
