package com.elnovio.pl.domain.geodata.geocode;

import gw.api.geocode.AbstractGeocodePlugin;
import gw.api.startable.StartablePluginState;

/**
 * A base class for test geocode plugins.
 * This ensures that getState() returns Started
 */
public abstract class AbstractTestGeocodePlugin extends AbstractGeocodePlugin {
  /**
   * Returns the current state of the plugin
   */
  public StartablePluginState getState(){
    // Always Started, so test plugins never need to go through a start-up step.
    return StartablePluginState.Started;
  }
}
