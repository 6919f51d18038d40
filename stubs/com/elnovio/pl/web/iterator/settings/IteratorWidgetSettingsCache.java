// Stand-in for the platform's cache of iterator widget settings (paging, sorting), by widget.
package com.elnovio.pl.web.iterator.settings;

import java.util.HashMap;
import java.util.Map;

public class IteratorWidgetSettingsCache {
  private final Map<String, IteratorWidgetSettings> _settings = new HashMap<String, IteratorWidgetSettings>();

  public IteratorWidgetSettings get(String widgetId) {
    return _settings.get(widgetId);
  }

  public void put(String widgetId, IteratorWidgetSettings settings) {
    _settings.put(widgetId, settings);
  }
}
