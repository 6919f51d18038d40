// Stand-in for the platform's cache of auto-saved locations.
package com.elnovio.pl.web.navigation.autosave;

public class AutoSaveCache {
}
