package com.elnovio.pl.system.entity.proxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens for property change events in tests, so users can assert on an event being fired.
 */
public class TestingPropertyChangeListener implements PropertyChangeListener {
  /**
   * Keeps only the most recent event; earlier ones are overwritten.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    lastEvent = evt;
  }

  public PropertyChangeEvent getLastEvent() {
    return lastEvent;
  }

  public void clearLastEvent() {
    // Resets between assertions so a stale event is not mistaken for a new one.
    lastEvent = null;
  }

  private PropertyChangeEvent lastEvent = null;
}
