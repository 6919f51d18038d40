// Stand-in for the platform's cache of iterator widget settings (paging, sorting), by widget.
package com.elnovio.pl.web.iterator.settings;

public class IteratorWidgetSettingsCache {
}
