// Stand-in for the platform's per-request cache of the destinations found while rendering.
package com.elnovio.pl.web.controller;

import java.util.HashMap;
import java.util.Map;

public class RenderStepDestinationCache {
  private final Map<Object, Object> _destinations = new HashMap<Object, Object>();

  public Map<Object, Object> getDestinations() {
    return _destinations;
  }
}
