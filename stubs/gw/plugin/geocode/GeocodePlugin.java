// Stand-in for the platform's geocoding plugin interface; no geocoding service is here, so no plugin is configured.
package gw.plugin.geocode;

public interface GeocodePlugin {
}
